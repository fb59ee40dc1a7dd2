/*
 * Converts an attribute's UI state into signature display state.
 */
@file:JvmName("TypeViewSignatureDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.signature

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Read-only is the negation of editable; null dropdown items or attachments stay null, and all
 * other fields keep their defaults.
 */
fun AttributeUiState.createTypeViewSignatureDisplayItem() = TypeViewSignatureDisplayItem(
    attributeColumnName = columnName,
    isReadOnlyView = !editable,
    signatureLabelList = dropDownItems?.map { it.displayText },
    signatureAttachments = signatureAttachments?.toList()
)
