/*
 * Carries one signature attachment's identifiers, file path and sync state for display.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import com.welvavex.data.repository.attachments.AttachmentSyncStatus

/**
 * Only attachmentId is required. The defaults describe a downloaded, complete attachment that is
 * not auto-downloaded, and the path defaults to an empty string even though null is allowed.
 */
data class SignatureAttachmentDisplayItem(
    val attachmentId: Long,
    val attributeDefinitionId: String? = null,
    val columnName: String? = null,
    val fileGlobalId: String? = null,
    val serverId: String? = null,
    val internalId: Long? = null,
    val signatureLabel: String = "",
    val signatureAttachmentPath: String? = "",
    val isDownloaded: Boolean = true,
    val relatedInternalId: Long? = null,
    val status: String = "COMPLETE",
    val syncStatus: AttachmentSyncStatus = AttachmentSyncStatus.DONT_AUTO_DOWNLOAD,
    val contentType: String = ""
)
