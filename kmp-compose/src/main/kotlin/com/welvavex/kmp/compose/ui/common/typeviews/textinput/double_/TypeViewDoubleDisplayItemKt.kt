/*
 * Maps an AttributeUiState into a TypeViewDoubleDisplayItem, filling each field from the
 * attribute's state and its optional config.
 */
@file:JvmName("TypeViewDoubleDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.textinput.double_

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

fun AttributeUiState.createTypeDoubleDisplayItem(): TypeViewDoubleDisplayItem {
    return TypeViewDoubleDisplayItem(
        label = aliasName,
        value = value?.toString()?.toDoubleOrNull(),
        description = description,
        instructions = instructions,
        showFillButton = showFillButton,
        showLabelInCard = config?.showLabelInCard ?: true,
        isReadOnlyView = isReadOnly(),
        mandatory = editable && mandatory,
        fieldSpecificAttachments = fieldSpecificAttachments,
        showError = !errorText.isNullOrBlank(),
        errorText = errorText ?: "",
        showWarning = !warningText.isNullOrBlank(),
        warningText = warningText ?: "",
        canAddAttachments = canAddAttachments,
        attachmentCount = fieldAttachmentCount,
        attributeColumnName = columnName,
        categoryColor = categoryColor,
        fieldUnit = config?.fieldUnit,
        decimalsToDisplay = config?.decimalsToDisplay
    )
}
