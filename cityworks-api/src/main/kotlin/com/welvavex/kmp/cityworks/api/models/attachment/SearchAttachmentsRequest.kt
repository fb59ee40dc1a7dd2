/*
 * Serializable request holding a list of string ids; with no SerialName, the serialized key stays
 * relatedId.
 */
package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

@Serializable
data class SearchAttachmentsRequest(
    val relatedId: List<String>
)
