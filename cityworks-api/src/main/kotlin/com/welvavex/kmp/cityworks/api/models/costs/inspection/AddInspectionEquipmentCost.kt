/*
 * Serializable cost that extends EquipmentCostBase with an optional inspection id, written under
 * the key InspectionId and defaulting to null.
 */
package com.welvavex.kmp.cityworks.api.models.costs.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddInspectionEquipmentCost(
    //Identifies the parent Inspection.
    @SerialName("InspectionId")
    var inspectionId: Int? = null
): EquipmentCostBase()
