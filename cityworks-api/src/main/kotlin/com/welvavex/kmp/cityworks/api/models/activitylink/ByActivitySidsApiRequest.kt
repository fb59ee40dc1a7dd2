/*
 * Request body carrying a list of activity SIDs and an activity type; both are nullable, default
 * to null, and may be omitted.
 */
package com.welvavex.kmp.cityworks.api.models.activitylink

import com.welvavex.kmp.cityworks.api.models.ActivityLinkActivityType
import kotlinx.serialization.Serializable

@Serializable
data class ByActivitySidsApiRequest(
    var activitySids : List<Int>? = null,
    var activityType: ActivityLinkActivityType? = null,
)
