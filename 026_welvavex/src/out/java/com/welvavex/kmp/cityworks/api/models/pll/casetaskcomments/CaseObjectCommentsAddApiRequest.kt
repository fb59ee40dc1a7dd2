/*
 * Holds one case object id and optional comment text, serialized under the keys CaObjectId and
 * CommentText.
 */
package com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CaseObjectCommentsAddApiRequest (
    @SerialName("CaObjectId")
    var caObjectId: Long,
    @SerialName("CommentText")
    var commentText: String? = null
)
