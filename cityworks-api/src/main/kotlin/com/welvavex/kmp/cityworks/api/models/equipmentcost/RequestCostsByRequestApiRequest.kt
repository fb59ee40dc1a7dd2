/*
 * Serializable request body holding optional request IDs and an estimated flag, both defaulting to
 * null.
 */
package com.welvavex.kmp.cityworks.api.models.equipmentcost

import kotlinx.serialization.Serializable

@Serializable
data class RequestCostsByRequestApiRequest(
    var estimated: Boolean? = null,
    var requestIds: List<Int>? = null,
)
