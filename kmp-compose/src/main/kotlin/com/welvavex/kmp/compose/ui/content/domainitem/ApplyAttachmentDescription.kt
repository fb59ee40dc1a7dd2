/*
 * Changes an attachment's description by copying the item with the new text and swapping the copy
 * in for the original.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem

internal fun DomainItemViewModel.applyAttachmentDescription(
    fileInfo: AttachmentListDisplayItem,
    description: String,
) {
    val newFileInfo = fileInfo.copy(description = description)
    replaceAttachmentFile(fileInfo, newFileInfo)
}
