/*
 * Serializable request body holding optional inspection IDs and an estimated flag, both null
 * unless set.
 */
package com.welvavex.kmp.cityworks.api.models.equipmentcost

import kotlinx.serialization.Serializable

@Serializable
data class InspectionCostsByInspectionApiRequest(
    var estimated: Boolean? = null,
    var inspectionIds: List<Int>? = null,
)
