/*
 * Maps an attribute's UI state to the tasks display item, which always starts collapsed.
 */
@file:JvmName("TypeViewTasksDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.tasks

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

internal fun AttributeUiState.createTasksDisplayItem(): TypeViewTasksDisplayItem {
    val columnName = this.columnName
    val aliasName = this.aliasName
    val errorText = this.errorText
    // An error is shown only when errorText is non-null. Mandatory is set only for editable
    // attributes, so a read-only mandatory attribute yields false.
    return TypeViewTasksDisplayItem(
        value = value,
        isReadOnlyView = !editable,
        label = aliasName,
        showError = errorText != null,
        errorText = errorText ?: "",
        mandatory = this.editable && this.mandatory,
        isExpanded = false,
        attributeColumnName = columnName,
    )
}
