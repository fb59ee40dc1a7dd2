/*
 * Serializable request body with string work order IDs and numeric SIDs under PascalCase JSON
 * keys; both lists default to null.
 */
package com.welvavex.kmp.cityworks.api.models.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ByWorkOrderApiRequest(
    @SerialName("WorkOrderIds")
    var workOrderIds: List<String>? = null,
    @SerialName("WorkOrderSids")
    var workOrderSids: List<Long>? = null
)
