/*
 * Holds one case comment record decoded from or encoded to JSON by kotlinx.serialization, with
 * each property bound to its PascalCase key through @SerialName.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a payload that omits a key still decodes,
 * leaving that property null.
 */
@Serializable
data class CaseCommentRecord(
    @SerialName("ActivityId")
    var activityId: String? = null,
    @SerialName("AuthorName")
    var authorName: String? = null,
    @SerialName("ActivitySid")
    var activitySid: Long? = null,
    @SerialName("ActivityType")
    var activityType: Int? = null,
    @SerialName("AuthorSid")
    var authorSid: Int? = null,
    @SerialName("CommentId")
    var commentId: Int? = null,
    @SerialName("Comments")
    var comments: String? = null,
    @SerialName("DateCreated")
    var dateCreated: String? = null,
    @SerialName("IsPublic")
    var isPublic: Boolean? = null,
    @SerialName("ParentCommentId")
    var parentCommentId: Long? = null,
    @SerialName("PAVisibleFlag")
    var pAVisibleFlag: String? = null
)
