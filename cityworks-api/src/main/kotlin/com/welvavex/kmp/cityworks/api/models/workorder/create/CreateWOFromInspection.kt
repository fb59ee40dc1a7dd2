package com.welvavex.kmp.cityworks.api.models.workorder.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Create Work Order from Inspection model
 *
 * @property entityType string - The entity type.
 * @property inspectionId integer - The inspection ID.
 * @property woTemplateId string - The work order template ID.
 *
 */
@Serializable
data class CreateWOFromInspection(
    @SerialName("EntityType")
    var entityType: String,
    @SerialName("InspectionId")
    var inspectionId: Int,
    @SerialName("WOTemplateId")
    var woTemplateId: String
) : PostWorkOrderBase()
