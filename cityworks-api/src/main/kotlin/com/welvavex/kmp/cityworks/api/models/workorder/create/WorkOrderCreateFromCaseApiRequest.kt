/*
 * Serializable request body carrying a case ID, entity type and template ID under fixed JSON keys.
 */
package com.welvavex.kmp.cityworks.api.models.workorder.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * caObjectId serializes as CaseId; renaming properties leaves wire keys unchanged.
 */
@Serializable
data class WorkOrderCreateFromCaseApiRequest(

    @SerialName("CaseId")
    var caObjectId: Long,

    @SerialName("EntityType")
    var entityType: String,

    /**
     * The work order template ID to use.
     */
    @SerialName("WOTemplateId")
    var woTemplateId: String

) : PostWorkOrderBase()
