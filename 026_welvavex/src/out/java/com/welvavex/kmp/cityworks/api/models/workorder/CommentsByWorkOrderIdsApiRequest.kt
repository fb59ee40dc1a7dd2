/*
 * Serializable request body holding a required, mutable list of work order IDs.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import kotlinx.serialization.Serializable

@Serializable
internal data class CommentsByWorkOrderIdsApiRequest(
    var workOrderIds: MutableList<String>
)
