/*
 * Holds one comment record for JSON exchange, mapping the PascalCase keys named in each
 * @SerialName onto camelCase Kotlin properties.
 */
package com.welvavex.kmp.cityworks.api.models.comments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable with a null default, so a key missing from the input decodes to null
 * instead of failing; dates stay unparsed strings.
 */
@Serializable
data class CommentRecord(

    @SerialName("ActivityId")
    var activityId: String? = null,

    @SerialName("ActivitySid")
    var activitySid: Int? = null,

    @SerialName("ActivityType")
    var commentActivityType: CommentActivityType? = null,

    @SerialName("AuthorName")
    var authorName: String? = null,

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

    @SerialName("LastModified")
    var lastModified: String? = null,

    @SerialName("LastModifiedByName")
    var lastModifiedByName: String? = null,

    @SerialName("LastModifiedBySid")
    var lastModifiedBySid: Int? = null
)
