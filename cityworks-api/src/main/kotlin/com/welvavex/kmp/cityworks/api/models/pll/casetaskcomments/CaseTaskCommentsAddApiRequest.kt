package com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A data class, so two requests with equal field values compare equal. It uses the same keys as
 * the object-comment request but is keyed by CaTaskId.
 */
@Serializable
data class CaseTaskCommentsAddApiRequest(

    // REQUIRED. Case Task ID - The caTaskId is the Case Task identifier this
    // comment relates to.
    @SerialName("CaTaskId")
    var caTaskId: Long,

    // OPTIONAL. Comment Text - the text of the comment.
    @SerialName("CommentText")
    var commentText: String? = null,

    // OPTIONAL. Parent Comment ID - If the comment is to be added as a reply to
    // another comment, this is the ID of that comment; null means no parent
    // comment.
    @SerialName("ParentCommentId")
    var parentCommentId: Long? = null,
)
