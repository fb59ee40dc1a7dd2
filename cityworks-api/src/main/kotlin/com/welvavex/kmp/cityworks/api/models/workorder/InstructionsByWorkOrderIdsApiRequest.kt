/*
 * Serializes a nullable list of work order IDs under the key workOrderIds.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import kotlinx.serialization.Serializable

@Serializable
data class InstructionsByWorkOrderIdsApiRequest(
    var workOrderIds: List<String>? = null
)
