/*
 * Maps an attribute's UI state into the integer field's display item, turning nullable error and
 * warning texts into show flags plus non-null strings.
 */
@file:JvmName("TypeViewIntegerDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.textinput.integer

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

fun AttributeUiState.createTypeIntegerDisplayItem(): TypeViewIntegerDisplayItem {
    // A value that is already a Long is used as is; any other value is parsed from its text, so
    // "42" gives 42 and "4.2" or "abc" gives null. Mandatory is shown only for editable
    // attributes, and a null config shows the label in the card.
    return TypeViewIntegerDisplayItem(
        attributeAttachmentCount = this.fieldAttachmentCount,
        value = (this.value as? Long) ?: this.value?.toString()?.toLongOrNull(),
        isReadOnlyView = this.isReadOnly(),
        label = this.aliasName,
        description = this.description,
        instructions = this.instructions,
        showFillButton = this.showFillButton,
        showError = !this.errorText.isNullOrBlank(),
        errorText = this.errorText ?: "",
        canAddAttachments = this.canAddAttachments,
        attributeColumnName = this.columnName,
        fieldSpecificAttachments = this.fieldSpecificAttachments,
        categoryColor = this.categoryColor,
        showWarning = !this.warningText.isNullOrBlank(),
        warningText = this.warningText ?: "",
        mandatory = this.editable && this.mandatory,
        showLabelInCard = config?.showLabelInCard ?: true,
    )
}
