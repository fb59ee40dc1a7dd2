package com.welvavex.kmp.compose.ui.common.typeviews.textinput.richtext

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Non-string values become an empty string. The mandatory mark shows only on editable fields. The
 * label shows in the card unless config turns it off.
 */
fun AttributeUiState.createRichTextDisplayItem(): TypeViewRichTextDisplayItem {
    return TypeViewRichTextDisplayItem(
        categoryColor = this.categoryColor,
        value = (this.value as? String).orEmpty(),
        attachmentCount = this.fieldAttachmentCount,
        markAsMandatory = this.editable && this.mandatory,
        isReadOnlyView = !this.editable,
        description = this.aliasName,
        instructions = this.instructions,
        showFillButton = this.showFillButton,
        showError = this.errorText != null,
        errorText = this.errorText.orEmpty(),
        attributeColumnName = this.columnName,
        showLabelInCard = this.config?.showLabelInCard ?: true
    )
}
