/*
 * Builds attachment display items from attribute UI state.
 */
@file:JvmName("TypeViewAttachmentDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Read-only inverts editable; attachments are copied into a new list or stay null, and unset
 * fields like value and attachmentCount keep their defaults.
 */
fun AttributeUiState.createAttachmentDisplayItem(): TypeViewAttachmentDisplayItem = TypeViewAttachmentDisplayItem(
    existingAttachmentList = attachments?.toList(),
    supportsDocuments = supportsDocuments,
    isReadOnlyView = !editable,
    label = "",
    attributeColumnName = columnName,
    errorText = "",
    canAddAttachments = canAddAttachments
)
