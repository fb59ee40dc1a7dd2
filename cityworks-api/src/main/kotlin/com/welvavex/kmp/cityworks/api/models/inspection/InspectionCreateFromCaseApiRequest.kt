package com.welvavex.kmp.cityworks.api.models.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Creates an inspection from a case.
 */
@Serializable
data class InspectionCreateFromCaseApiRequest(
    @SerialName("CaseId")
    var caObjectId: Long? = null,
    @SerialName("EntityType")
    var entityType: String? = null,
    @SerialName("InspTemplateId")
    var inspTemplateId: Int? = null,
) : PostInspectionBase()
