/*
 * Carries comment text, a public flag and activity identifiers, serialized under PascalCase JSON
 * keys.
 */
package com.welvavex.kmp.cityworks.api.models.comments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only isPublic defaults to null; callers must pass the other four properties, even as null.
 */
@Serializable
data class AddCommentsRequest(
    @SerialName("ActivityId") var activityId: String?,
    @SerialName("ActivitySid") var activitySid: Int?,
    @SerialName("ActivityType") var activityType: CommentActivityType?,
    @SerialName("Comments") var comments: String?,
    @SerialName("IsPublic") var isPublic: Boolean? = null,
)
