package com.welvavex.kmp.cityworks.api.models.costs.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Adds labor costs to an inspection.
 */
@Serializable
class AddInspectionLaborCost(
    @SerialName("InspectionId")
    var inspectionId: Int? = null,
) : LaborCostBase()
