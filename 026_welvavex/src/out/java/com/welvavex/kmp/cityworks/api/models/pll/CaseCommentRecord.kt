/*
 * Models one comment record as a kotlinx.serialization data class whose properties map to
 * PascalCase JSON keys through @SerialName.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so decoding accepts objects that lack any key;
 * ids mix Int and Long, and the creation date stays an unparsed string.
 */
@Serializable
data class CaseCommentRecord (

        @SerialName("ActivityId")
        var activityId: String?  = null,

        @SerialName("AuthorName")
        var authorName: String?  = null,

        @SerialName("ActivitySid")
        var activitySid: Long?  = null,

        @SerialName("ActivityType")
        var activityType: Int?  = null,

        @SerialName("AuthorSid")
        var authorSid: Int?  = null,

        @SerialName("CommentId")
        var commentId: Int?  = null,

        @SerialName("Comments")
        var comments: String?  = null,

        @SerialName("DateCreated")
        var dateCreated: String?  = null

)
