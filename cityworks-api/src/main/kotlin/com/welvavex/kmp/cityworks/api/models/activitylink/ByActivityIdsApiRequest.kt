/*
 * Like the SID request, but carries string activity IDs; both fields are mutable, nullable and
 * default to null.
 */
package com.welvavex.kmp.cityworks.api.models.activitylink

import com.welvavex.kmp.cityworks.api.models.ActivityLinkActivityType
import kotlinx.serialization.Serializable

@Serializable
data class ByActivityIdsApiRequest(
    var activityIds: List<String>? = null,
    var activityType: ActivityLinkActivityType? = null
)
