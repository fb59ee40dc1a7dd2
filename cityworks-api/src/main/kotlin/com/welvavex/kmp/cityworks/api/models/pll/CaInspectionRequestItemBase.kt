package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An inspection request on a case task.
 */
@Serializable
data class CaInspectionRequestItemBase(
    @SerialName("CaInspectionRequestId")
    var caInspectionRequestId: Long? = null,
    @SerialName("CaObjectId")
    var caObjectId: Long? = null,
    @SerialName("CaTaskId")
    var caTaskId: Long? = null,
    @SerialName("RequestDate")
    var requestDate: String? = null,
    @SerialName("Comments")
    var comments: String? = null,
    @SerialName("CreatedBy")
    var createdBy: Long? = null,
    @SerialName("DateCreated")
    var dateCreated: String? = null,
)
