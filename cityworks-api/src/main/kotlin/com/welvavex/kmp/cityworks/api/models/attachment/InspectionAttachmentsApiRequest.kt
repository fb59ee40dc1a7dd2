package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

/**
 * Request body for inspection attachments.
 *
 * inspectionIds is optional and defaults to null.
 */
@Serializable
data class InspectionAttachmentsApiRequest(
    var inspectionIds: List<Int>? = null
)
