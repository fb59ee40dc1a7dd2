/*
 * Holds the optional list of integer attachment IDs for a work order attachment delete request,
 * with null when none are given.
 */
package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

@Serializable
data class DeleteWorkOrderAttachmentsApiRequest(
    val attachmentIds: List<Int>? = null
)
