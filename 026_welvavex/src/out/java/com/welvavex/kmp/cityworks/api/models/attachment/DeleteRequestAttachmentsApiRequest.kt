package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

/**
 * DTO for deleting request attachments.
 *
 * @property attachmentIds Array of attachment IDs to be deleted.
 */
@Serializable
data class DeleteRequestAttachmentsApiRequest(
    val attachmentIds: List<Int>? = null
)
