/*
 * Replaces the attachment in the view model with a copy holding the new description, passing the
 * old item so the model can find it.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem

internal fun updateAttachmentDescription(
    model: DomainItemViewModel,
    displayItem: AttachmentListDisplayItem,
    newDescription: String
) {
    val newAttachment = displayItem.copy(description = newDescription)
    model.replaceAttachmentFile(
        oldVal = displayItem,
        newVal = newAttachment
    )
}
