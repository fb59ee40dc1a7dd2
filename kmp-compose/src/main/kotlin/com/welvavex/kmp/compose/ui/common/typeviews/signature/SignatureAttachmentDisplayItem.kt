/*
 * Signature attachment data: label, nullable path, and a mutable downloaded flag.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

data class SignatureAttachmentDisplayItem(
    val signatureLabel: String = "",
    val signatureAttachmentPath: String? = "",
    var isDownloaded: Boolean = true,
)
