package com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only caObjectId must be given. Under default Json settings, optional fields left at their null
 * default are left out of the encoded body rather than sent as null.
 */
@Serializable
class CaseObjectCommentsAddApiRequest(

    // REQUIRED. Object ID that the comment is associated with.
    @SerialName("CaObjectId")
    var caObjectId: Long,

    // OPTIONAL. Text of the comment added to this object.
    @SerialName("CommentText")
    var commentText: String? = null,

    // OPTIONAL. Parent comment ID. If this comment is a reply to another
    // comment, provide the comment ID of the parent comment.
    @SerialName("ParentCommentId")
    var parentCommentId: Long? = null,

    // OPTIONAL. Public Access Visible Flag, which marks whether this comment
    // can be made visible to members of the public.
    @SerialName("PAVisibleFlag")
    var paVisibleFlag: String? = null,
)
