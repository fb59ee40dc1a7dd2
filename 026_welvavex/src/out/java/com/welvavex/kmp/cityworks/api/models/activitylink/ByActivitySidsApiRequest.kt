/*
 * Serializable request of integer activity SIDs plus an activity type; both fields are mutable and
 * default to null.
 */
package com.welvavex.kmp.cityworks.api.models.activitylink

import com.welvavex.kmp.cityworks.api.models.ActivityLinkActivityType
import kotlinx.serialization.Serializable

@Serializable
data class ByActivitySidsApiRequest(
    var activitySids: List<Int>? = null,
    var activityType: ActivityLinkActivityType? = null
)
