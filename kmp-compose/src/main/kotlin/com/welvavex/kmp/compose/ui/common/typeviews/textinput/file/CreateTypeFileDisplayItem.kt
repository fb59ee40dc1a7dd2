/*
 * Turns an attribute's UI state into the display item that a file-type field renders, reading
 * every input from the receiver's properties. The state's value is used as file text only when it
 * is a String.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.file

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

fun AttributeUiState.createTypeFileDisplayItem(): TypeViewFileDisplayItem {
    val state = this
    // A null value or a non-String value gives a null fileInfo.
    val fileInfo = value as? String
    val isReadOnlyView = editable.not()
    val fieldName = aliasName
    val instructions = instructions
    val showFillButton = showFillButton
    val showError = state.errorText != null
    val errorMessage = state.errorText ?: ""
    // A field counts as mandatory only while editable, so editable=false with mandatory=true gives
    // false.
    val isMandatory = editable && mandatory
    // Missing config shows the label in the card, unlike the display item's own default of false.
    val showLabelInCard = config?.showLabelInCard ?: true


    // canAddAttachments and attachmentCount are not passed, so they stay false and 0.
    return TypeViewFileDisplayItem(
            fileInfo = fileInfo,
            mandatory = isMandatory,
            isReadOnlyView = isReadOnlyView,
            label = fieldName,
            instructions = instructions,
            showFillButton = showFillButton,
            showError = showError,
            errorText = errorMessage,
            attributeColumnName = columnName,
            showLabelInCard = showLabelInCard
    )
}
