/*
 * Request body that names the activity ids and the activity type whose comments are wanted, plus
 * an optional IsPublic flag.
 */
package com.welvavex.kmp.cityworks.api.models.comments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * activityIds and activityType have no defaults, so callers must pass them, even if only as null.
 */
@Serializable
data class CommentsByIdsRequest(
    @SerialName("ActivityIds")
    var activityIds: List<String>?,
    @SerialName("ActivityType")
    var activityType: CommentActivityType?,
    @SerialName("IsPublic")
    var isPublic: Boolean? = null
)
