/*
 * Serializable request body holding work order IDs.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import kotlinx.serialization.Serializable

@Serializable
internal data class ByIdsApiRequest(
    var workOrderIds: List<String>? = null
)
