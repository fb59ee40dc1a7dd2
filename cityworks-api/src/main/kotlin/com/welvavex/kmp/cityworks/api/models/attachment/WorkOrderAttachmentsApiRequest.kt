/*
 * Serializable request body carrying optional lists of work order IDs (strings) or numeric SIDs.
 */
package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

@Serializable
data class WorkOrderAttachmentsApiRequest(
    val workOrderIds: List<String>? = null,

    val workOrderSids: List<Int>? = null
)
