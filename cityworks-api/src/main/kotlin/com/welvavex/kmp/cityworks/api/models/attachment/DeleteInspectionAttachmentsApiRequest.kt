/*
 * Request body listing the IDs of inspection attachments to delete; the list defaults to null.
 */
package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

@Serializable
data class DeleteInspectionAttachmentsApiRequest(
    val attachmentIds: List<Int>? = null,
)
