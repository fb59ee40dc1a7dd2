package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

/**
 * Request model for deleting Request Attachments
 */
@Serializable
data class DeleteRequestAttachmentsApiRequest(
    val attachmentIds: List<Int>? = null
)
