/*
 * Maps one service request attachment record to and from JSON through kotlinx.serialization,
 * binding each property to a capitalized JSON key.
 */
package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so decoding accepts objects that omit any key;
 * the attach time stays a raw String and is not parsed.
 */
@Serializable
data class ServiceRequestAttachment(
    @SerialName("Id") val id: Int? = null,
    @SerialName("RequestId") val requestId: Int? = null,
    @SerialName("AttachedBy") val attachedBy: String? = null,
    @SerialName("AttachedBySid") val attachedBySid: Int? = null,
    @SerialName("Attachment") val attachment: String? = null,
    @SerialName("Comments") val comments: String? = null,
    @SerialName("DateTimeAttached") val dateTimeAttached: String? = null,
    @SerialName("Description") val description: String? = null,
    @SerialName("Title") val title: String? = null
)
