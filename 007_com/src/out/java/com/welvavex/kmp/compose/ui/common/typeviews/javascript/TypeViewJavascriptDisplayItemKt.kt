/*
 * Builds a TypeViewJavascriptDisplayItem from an AttributeUiState, turning nullable and loosely
 * typed state into the item's non-null fields.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.javascript

import androidx.compose.ui.text.input.KeyboardType

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * A value that is not a String, including null, becomes "". Error and warning flags are true only
 * for non-blank text, so an errorText of "  " gives showError false but keeps "  " as errorText. A
 * missing config shows the label in the card, and mandatory is true only while editable is also
 * true.
 */
fun AttributeUiState.createTypeViewJavaScriptDisplayItem(): TypeViewJavascriptDisplayItem =
    TypeViewJavascriptDisplayItem(
        showProgressLoader = showProgress,
        attributeColumnName = columnName,
        value = value as? String ?: "",
        keyboardType = KeyboardType.Text,
        attachmentCount = fieldAttachmentCount,
        label = aliasName,
        isReadOnlyView = isReadOnly,
        description = description,
        instructions = instructions,
        showFillButton = showFillButton,
        showError = !this.errorText.isNullOrBlank(),
        errorText = this.errorText ?: "",
        showWarning = !this.warningText.isNullOrBlank(),
        warningText = this.warningText ?: "",
        showLabelInCard = config?.showLabelInCard ?: true,
        mandatory = editable && mandatory,
        fieldSpecificAttachments = fieldSpecificAttachments,
    )
