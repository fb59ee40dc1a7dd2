package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

/**
 * Request body for request attachments.
 *
 * requestIds is optional and defaults to null.
 */
@Serializable
data class RequestAttachmentsApiRequest(
    val requestIds: List<Int>? = null
)
