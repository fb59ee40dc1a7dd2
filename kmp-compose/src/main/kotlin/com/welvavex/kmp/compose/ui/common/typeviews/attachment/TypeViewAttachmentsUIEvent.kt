/*
 * Defines a closed set of attachment actions, each carrying the item or add action it concerns, so
 * a receiver can match them exhaustively with a when expression.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction

/**
 * Being sealed, every subtype is declared here, and adding one makes existing exhaustive matches
 * fail to compile until they handle it.
 */
sealed class TypeViewAttachmentsUIEvent {
    data class AddAttachmentEvent(val action: DocumentAddAction): TypeViewAttachmentsUIEvent()
    data class ViewAttachmentEvent(val displayItem: AttachmentListDisplayItem): TypeViewAttachmentsUIEvent()
    data class MarkUpAttachmentEvent(val displayItem: AttachmentListDisplayItem): TypeViewAttachmentsUIEvent()
    data class RenameOrNotesEvent(val displayItem: AttachmentListDisplayItem): TypeViewAttachmentsUIEvent()
    /**
     * Unlike RenameOrNotesEvent, this carries the entered name along with the item.
     */
    data class UpdateNameEvent(val displayItem: AttachmentListDisplayItem, val newName: String): TypeViewAttachmentsUIEvent()
    data class DeleteAttachmentEvent(val displayItem: AttachmentListDisplayItem): TypeViewAttachmentsUIEvent()
    data class ChangeDescriptionAttachmentEvent(val displayItem: AttachmentListDisplayItem): TypeViewAttachmentsUIEvent()
    /**
     * Carries the new text, whereas ChangeDescriptionAttachmentEvent holds only the item.
     */
    data class UpdateDescriptionEvent(val displayItem: AttachmentListDisplayItem, val newDescription: String): TypeViewAttachmentsUIEvent()
}
