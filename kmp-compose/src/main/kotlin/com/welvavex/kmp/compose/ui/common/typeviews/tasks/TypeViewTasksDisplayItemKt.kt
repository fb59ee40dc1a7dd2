/*
 * Builds a tasks display item from an attribute state; a null error text gives an empty string
 * with showError false.
 */
@file:JvmName("TypeViewTasksDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.tasks

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * mandatory is true only when the attribute is both editable and mandatory, and isExpanded keeps
 * its default false.
 */
fun AttributeUiState.createTasksDisplayItem(): TypeViewTasksDisplayItem {
  return TypeViewTasksDisplayItem(
    value = this.value,
    attributeColumnName = this.columnName,
    isReadOnlyView = this.isReadOnly(),
    label = this.aliasName,
    showError = this.errorText != null,
    errorText = this.errorText ?: "",
    mandatory = this.editable && this.mandatory,
  )
}
