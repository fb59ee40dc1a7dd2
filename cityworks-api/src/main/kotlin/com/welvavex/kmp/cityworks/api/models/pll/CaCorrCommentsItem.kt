/*
 * Models one CaCorrComments record for kotlinx.serialization, mapping each Kotlin property to its
 * PascalCase JSON key.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a JSON object that lacks any of these keys
 * still decodes; dateCreated stays a raw String and is never parsed as a date.
 */
@Serializable
data class CaCorrCommentsItem(
    @SerialName("CaCorrCommentId")
    var caCorrCommentId: Long? = null,
    @SerialName("CaObjectId")
    var caObjectId: Long? = null,
    @SerialName("CaCorrectionsId")
    var caCorrectionsId: Long? = null,
    @SerialName("CommentId")
    var commentId: Long? = null,
    @SerialName("CommentText")
    var commentText: String? = null,
    @SerialName("CreatedBy")
    var createdBy: Long? = null,
    @SerialName("CreatedByLoginId")
    var createdByLoginId: String? = null,
    @SerialName("DateCreated")
    var dateCreated: String? = null
)
