/*
 * Closed set of sheet states; two carry the attachment item they act on, so a when over them needs
 * no else branch.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem

sealed class DomainItemSheetContent {
    data class RenameAttachment(
        val columnName: String,
        val displayItem: AttachmentListDisplayItem
    ) : DomainItemSheetContent()

    data class ChangeDescriptionAttachment(
        val displayItem: AttachmentListDisplayItem,
    ) : DomainItemSheetContent()

    /**
     * Singleton with no fields, so every None compares equal.
     */
    data object None : DomainItemSheetContent()
}
