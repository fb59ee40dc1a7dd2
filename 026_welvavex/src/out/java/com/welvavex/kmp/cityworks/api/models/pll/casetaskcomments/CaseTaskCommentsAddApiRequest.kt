package com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Add a new comment to a case task
 */
@Serializable
data class CaseTaskCommentsAddApiRequest(
    @SerialName("CaTaskId") var caTaskId: Long,
    @SerialName("CommentText") var commentText: String? = null,
)
