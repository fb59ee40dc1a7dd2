/*
 * Builds signature display state from an AttributeUiState; JVM callers reach the function through
 * class TypeViewSignatureDisplayItemKt.
 */
@file:JvmName("TypeViewSignatureDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.signature

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Null dropDownItems or signatureAttachments stay null here. The timestamp, value, error and
 * button fields keep their defaults.
 */
fun AttributeUiState.createTypeViewSignatureDisplayItem() = TypeViewSignatureDisplayItem(
  signatureLabelList = this.dropDownItems?.map { it.displayText },
  signatureAttachments = this.signatureAttachments?.toList(),
  mandatory = this.mandatory,
  isReadOnlyView = this.isReadOnly,
  label = this.aliasName,
  attributeColumnName = this.columnName
)
