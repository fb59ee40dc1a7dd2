/*
 * Models which sheet a domain item screen shows: none, or one of two attachment editors that each
 * carry the attachment's display item.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem

sealed class DomainItemSheetContent {
    data object None : DomainItemSheetContent()
    data class RenameAttachment(val displayItem: AttachmentListDisplayItem) : DomainItemSheetContent()
    data class ChangeDescriptionAttachment(val displayItem: AttachmentListDisplayItem) : DomainItemSheetContent()
}
