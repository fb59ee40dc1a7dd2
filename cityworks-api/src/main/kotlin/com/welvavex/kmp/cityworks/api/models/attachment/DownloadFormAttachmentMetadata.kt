/*
 * Serializable pair of a download URL and its expiry, both kept as plain strings.
 */
package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

@Serializable
data class DownloadFormAttachmentMetadata(
    val url: String,
    val expiry: String
)
