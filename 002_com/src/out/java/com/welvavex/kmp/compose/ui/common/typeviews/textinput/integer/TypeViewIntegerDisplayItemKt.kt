/*
 * Builds a TypeViewIntegerDisplayItem from an AttributeUiState by copying its fields and deriving
 * the parsed value, error flag, required flag and label visibility; contentLength and keyboardType
 * keep their defaults.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.integer

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

fun AttributeUiState.createTypeIntegerDisplayItem(): TypeViewIntegerDisplayItem {
    val columnName = columnName
    val categoryColor = categoryColor
    // If value is Any?, we cast or parse as string
    val doubleValue = value as? Long ?: (value?.toString()?.toLongOrNull())
    val fieldAttachmentCount = fieldAttachmentCount
    val isReadOnly = !editable
    val alias = aliasName
    val additionalDetails = description
    val instructions = instructions
    val showFillButton = showFillButton
    // Any non-null errorText turns the error on, even an empty one.
    val hasError = errorText != null
    val errorTextStr = errorText ?: ""
    // Read-only fields are never marked required.
    val required = editable && mandatory
    // With no config the label is shown, unlike the item's own default of false.
    val showLabel = config?.showLabelInCard ?: true
    val canAddAttachmentsFlag = canAddAttachments
    val fieldSpecificAttachments = fieldSpecificAttachments

    return TypeViewIntegerDisplayItem(
        attributeAttachmentCount = fieldAttachmentCount,
        value = doubleValue,
        categoryColor = categoryColor,
        mandatory = required,
        isReadOnlyView = isReadOnly,
        label = alias,
        description = additionalDetails,
        instructions = instructions,
        showFillButton = showFillButton,
        showError = hasError,
        showLabelInCard = showLabel,
        errorText = errorTextStr,
        canAddAttachments = canAddAttachmentsFlag,
        attributeColumnName = columnName,
        fieldSpecificAttachments = fieldSpecificAttachments
    )
}
