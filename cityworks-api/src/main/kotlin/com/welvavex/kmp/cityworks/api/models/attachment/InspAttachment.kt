/*
 * Describes an inspection attachment record that kotlinx.serialization converts to and from JSON,
 * mapping PascalCase keys such as InspectionId to camelCase properties.
 */
package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so decoding still succeeds when any key is
 * missing. The attachmentType property requires AttachmentFileType to be serializable as well.
 */
@Serializable
data class InspAttachment(
    @SerialName("Id") val id: Int? = null,
    @SerialName("InspectionId") val inspectionId: Int? = null,
    @SerialName("InspQuestionId") val inspQuestionId: Int? = null,
    @SerialName("AttachedBy") val attachedBy: String? = null,
    @SerialName("Description") val description: String? = null,
    @SerialName("Title") val title: String? = null,
    @SerialName("AttachedBySid") val attachedBySid: Int? = null,
    @SerialName("Attachment") val attachment: String? = null,
    @SerialName("AttachmentType") val attachmentType: AttachmentFileType? = null,
    @SerialName("Comments") val comments: String? = null,
    @SerialName("DateTimeAttached") val dateTimeAttached: String? = null
)
