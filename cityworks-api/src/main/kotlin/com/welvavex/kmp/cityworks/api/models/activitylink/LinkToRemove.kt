/*
 * Carries the id of one activity link to remove, for serialization.
 */
package com.welvavex.kmp.cityworks.api.models.activitylink

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id is serialized under the name ActivityLinkId.
 */
@Serializable
data class LinkToRemove(
    @SerialName("ActivityLinkId") val activityLinkId: Long
)
