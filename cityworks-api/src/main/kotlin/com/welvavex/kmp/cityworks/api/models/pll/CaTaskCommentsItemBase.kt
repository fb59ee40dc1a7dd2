package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A comment on a case task.
 */
@Serializable
data class CaTaskCommentsItemBase(
    @SerialName("CaTaskCommentId")
    var caTaskCommentId: Long? = null,
    @SerialName("CaTaskId")
    var caTaskId: Long? = null,
    @SerialName("CaObjectId")
    var caObjectId: Long? = null,
    @SerialName("CommentText")
    var commentText: String? = null,
    @SerialName("CreatedBy")
    var createdBy: Long? = null,
    @SerialName("DateCreated")
    var dateCreated: String? = null,
)
