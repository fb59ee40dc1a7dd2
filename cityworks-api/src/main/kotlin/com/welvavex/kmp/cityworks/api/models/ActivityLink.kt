package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @param activityLinkId Unique identifier for an Activity Link.
 * @param destId The destination record id that the source activity is linked to.
 * @param destSid The destination system id that the source activity is linked to.
 * @param destType The destination activity type that the source activity is linked to.
 * @param linkType The link type.
 * @param sourceId The source record id for the linked activity.
 * @param sourceSid The source system id for the linked activity.
 * @param sourceType The source activity type for the linked activity.
 */
@Serializable
data class ActivityLink (
    @SerialName(value = "ActivityLinkId") val activityLinkId : Int? = null,
    @SerialName(value = "DestId") val destId : String? = null,
    @SerialName(value = "DestSid") val destSid : Int? = null,
    @SerialName(value = "DestType") val destType : ActivityLinkActivityType? = null,
    @SerialName(value = "LinkType") val linkType : ActivityLinkType? = null,
    @SerialName(value = "SourceId") val sourceId : String? = null,
    @SerialName(value = "SourceSid") val sourceSid : Int? = null,
    @SerialName(value = "SourceType") val sourceType : ActivityLinkActivityType? = null
)
