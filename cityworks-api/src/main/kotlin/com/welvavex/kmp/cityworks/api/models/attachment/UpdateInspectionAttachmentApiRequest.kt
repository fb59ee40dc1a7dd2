package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Changes the comments, description or title of an inspection attachment.
 */
@Serializable
data class UpdateInspectionAttachmentApiRequest(
    @SerialName("AttachmentId")
    var attachmentId: Int? = null,
    @SerialName("Comments")
    var comments: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("Title")
    var title: String? = null,
)
