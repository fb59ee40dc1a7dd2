/*
 * Serializable request body listing work order IDs; the list is required and cannot be null.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import kotlinx.serialization.Serializable

@Serializable
data class CommentsByWorkOrderIdsApiRequest(
    var workOrderIds: List<String>
)
