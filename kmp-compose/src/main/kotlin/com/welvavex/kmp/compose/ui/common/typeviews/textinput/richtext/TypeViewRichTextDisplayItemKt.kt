/*
 * Builds a TypeViewRichTextDisplayItem from an AttributeUiState in one pass, reading each source
 * property once and deriving the error, warning and mandatory flags from it. contentLength,
 * keyboardType and maxLines are not passed, so they keep their defaults.
 */
@file:JvmName("TypeViewRichTextDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.textinput.richtext

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

fun AttributeUiState.createRichTextDisplayItem(): TypeViewRichTextDisplayItem {
    val colName = columnName
    val colColor = categoryColor
    val colValue = value
    // Any value that is not a String, including null, becomes an empty display string.
    val displayValue = if (colValue is String) colValue else ""
    val attachCount = fieldAttachmentCount
    val readOnlyView = isReadOnly()
    val label = aliasName
    val instr = instructions
    val fillBtn = showFillButton
    val errText = errorText
    // A blank error such as "  " sets showError to false but is still passed through as errorText.
    val isError = !errText.isNullOrBlank()
    val displayError = errText ?: ""
    // Only editable attributes are shown as mandatory
    val isMandatory = editable && mandatory
    // When config is null, the label is shown in the card.
    val showLabel = config?.showLabelInCard ?: true
    val warnText = warningText
    val hasWarning = !warnText.isNullOrBlank()
    val displayWarning = warnText ?: ""

    return TypeViewRichTextDisplayItem(
        attributeColumnName = colName,
        attributeAttachmentCount = attachCount,
        categoryColor = colColor,
        mandatory = isMandatory,
        value = displayValue,
        isReadOnlyView = readOnlyView,
        label = label,
        instructions = instr,
        showFillButton = fillBtn,
        showError = isError,
        showLabelInCard = showLabel,
        errorText = displayError,
        showWarning = hasWarning,
        warningText = displayWarning
    )
}
