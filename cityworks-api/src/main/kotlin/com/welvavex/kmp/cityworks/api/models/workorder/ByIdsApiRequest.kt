/*
 * Serializable request body carrying work order IDs; the list is nullable and defaults to null.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import kotlinx.serialization.Serializable

@Serializable
data class ByIdsApiRequest(
    var workOrderIds: List<String>? = null
)
