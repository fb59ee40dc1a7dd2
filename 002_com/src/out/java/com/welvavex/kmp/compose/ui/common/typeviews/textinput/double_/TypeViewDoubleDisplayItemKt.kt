/*
 * Builds a double display item from an attribute's UI state; the JvmName sets the facade class
 * name that Java callers see.
 */
@file:JvmName("TypeViewDoubleDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.textinput.double_

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import kotlin.text.toDoubleOrNull

/**
 * The value is parsed from its string form, so 2.5 or "2.5" both give 2.5 and unparsable text
 * gives null; mandatory also needs editable, a null errorText hides the error, and a missing
 * config shows the label in the card.
 */
fun AttributeUiState.createTypeDoubleDisplayItem(): TypeViewDoubleDisplayItem =
  TypeViewDoubleDisplayItem(
    value = value?.toString()?.toDoubleOrNull(),
    categoryColor = categoryColor,
    mandatory = editable && mandatory,
    fieldUnit = config?.fieldUnit,
    isReadOnlyView = !editable,
    label = aliasName,
    description = description,
    instructions = instructions,
    showFillButton = showFillButton,
    showError = errorText != null,
    showLabelInCard = config?.showLabelInCard ?: true,
    errorText = errorText ?: "",
    canAddAttachments = canAddAttachments,
    attachmentCount = fieldAttachmentCount,
    attributeColumnName = columnName,
    fieldSpecificAttachments = fieldSpecificAttachments,
)
