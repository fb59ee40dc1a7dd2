package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

/**
 * Request model for deleting Work Order Attachments
 */
@Serializable
data class DeleteWorkOrderAttachmentsApiRequest(
    val attachmentIds: List<Int>? = null
)
