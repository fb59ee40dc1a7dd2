/*
 * Serializable request carrying an optional list of integer inspectionIds, which is null by
 * default.
 */
package com.welvavex.kmp.cityworks.api.models.laborcost

import kotlinx.serialization.Serializable

@Serializable
data class InspectionCostsByInspectionApiRequest (
    var inspectionIds: List<Int>? = null,
)
