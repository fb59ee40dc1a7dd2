package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An attachment of a work order.
 */
@Serializable
data class WOAttachment(
    @SerialName("Id")
    var id: Int? = null,
    @SerialName("WorkOrderId")
    var workOrderId: String? = null,
    @SerialName("WorkOrderSid")
    var workOrderSid: Long? = null,
    @SerialName("TaskId")
    var taskId: Int? = null,
    @SerialName("AttachedBy")
    var attachedBy: String? = null,
    @SerialName("AttachedBySid")
    var attachedBySid: Int? = null,
    @SerialName("Attachment")
    var attachment: String? = null,
    @SerialName("AttachmentType")
    var attachmentType: AttachmentFileType? = null,
    @SerialName("Comments")
    var comments: String? = null,
    @SerialName("DateTimeAttached")
    var dateTimeAttached: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("Title")
    var title: String? = null,
)
