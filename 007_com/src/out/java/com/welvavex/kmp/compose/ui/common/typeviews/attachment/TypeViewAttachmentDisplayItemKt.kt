/*
 * Builds a TypeViewAttachmentDisplayItem from an attribute's UI state, copying only the
 * attachment-related fields it needs.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

fun AttributeUiState.createAttachmentDisplayItem(): TypeViewAttachmentDisplayItem {
    // The value, label, error, fill-button and attachmentCount fields are not set here, so they
    // keep their constructor defaults.
    return TypeViewAttachmentDisplayItem(
        existingAttachmentList = this.attachments?.toList(),
        supportsDocuments = this.supportsDocuments,
        showAttachmentSecondaryRelatedItemDescription = this.config?.showAttachmentSecondaryRelatedItemDescription
            ?: false,
        isReadOnlyView = this.isReadOnly,
        canAddAttachments = this.canAddAttachments,
        attributeColumnName = this.columnName
    )
}
