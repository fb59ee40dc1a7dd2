package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

/**
 * DTO for deleting inspection attachments.
 *
 * @property attachmentIds Array of attachment IDs to be deleted.
 */
@Serializable
data class DeleteInspectionAttachmentsApiRequest(
    val attachmentIds: List<Int>? = null
)
