package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A document attached to a case or case task.
 */
@Serializable
data class ViewDataUploadFilesResult(
    @SerialName("CaRelDocId")
    var caRelDocId: Long? = null,
    @SerialName("CaObjectId")
    var caObjectId: Long? = null,
    @SerialName("CaTaskId")
    var caTaskId: Long? = null,
    @SerialName("FileName")
    var fileName: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("Size")
    var size: Long? = null,
    @SerialName("DateCreated")
    var dateCreated: String? = null,
)
