package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A correction on a case task.
 */
@Serializable
data class CaCorrectionsItemBase(
    @SerialName("CaCorrectionsId")
    var caCorrectionsId: Long? = null,
    @SerialName("CaObjectId")
    var caObjectId: Long? = null,
    @SerialName("CaTaskId")
    var caTaskId: Long? = null,
    @SerialName("CorrStatusId")
    var corrStatusId: Long? = null,
    @SerialName("CorrectionTypeCode")
    var correctionTypeCode: String? = null,
    @SerialName("CorrectionNotes")
    var correctionNotes: String? = null,
    @SerialName("CreatedBy")
    var createdBy: Long? = null,
    @SerialName("DateCreated")
    var dateCreated: String? = null,
    @SerialName("DateResolved")
    var dateResolved: String? = null,
)
