/*
 * Holds observable state for a text attribute view: a display item describing the field, the text
 * being edited, an attachment-icon flag, an error flag, and a shared flow for UI events. Each
 * piece sits in a private MutableStateFlow exposed read-only, so only this class can change it.
 * The display item comes from an AttributeUiState through createDisplayItem or falls back to
 * defaults, while the text is set separately through updateTextFieldState.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.string

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeViewState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@Deprecated("TypeViewStringComposable does not use this class anymore")
internal class TypeViewStringState private constructor(
    displayItem: TypeViewStringDisplayItem?,
) : BaseTypeViewState<TypeViewStringDisplayItem>() {

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, and emit
     * suspends until every current collector has taken it.
     */
    val eventFlow = MutableSharedFlow<TypeViewStringUIEvent>()
    private val _typeViewUiState = MutableStateFlow(displayItem ?: TypeViewStringDisplayItem())
    val typeViewUiState = _typeViewUiState.asStateFlow()
    /**
     * Kept apart from the display item's value; it starts empty and changes only through
     * updateTextFieldState.
     */
    private val _textFieldState = MutableStateFlow("")
    val textFieldState = _textFieldState.asStateFlow()
    private val _addAttachmentIconState = MutableStateFlow(false)
    val addAttachmentIconState= _addAttachmentIconState.asStateFlow()
    private var _errorState = MutableStateFlow(false)
    var errorState = _errorState.asStateFlow()

    constructor(customFieldData: AttributeUiState) : this(createDisplayItem(customFieldData))

    constructor() : this(null)

    // A state for editing a plain text, seeded with that text.
    constructor(textValue: String) : this(null) {
        updateTextFieldState(textValue)
    }

    /**
     * Copies the listed fields onto the current item, so fields left out, such as showWarning and
     * warningText, keep their earlier values.
     */
    override fun updateUiState(displayItem: TypeViewStringDisplayItem) {
        _typeViewUiState.update {
            it.copy(
                value = displayItem.value,
                categoryColor = displayItem.categoryColor,
                keyboardType = displayItem.keyboardType,
                label = displayItem.label,
                showError = displayItem.showError,
                errorText = displayItem.errorText,
                isReadOnlyView = displayItem.isReadOnlyView,
                showFillButton = displayItem.showFillButton,
                attachmentCount = displayItem.attachmentCount,
                contentLength = displayItem.contentLength,
                attributeColumnName = displayItem.attributeColumnName,
            )
        }
    }

    fun updateTextFieldState(newValue: String) {
        this._textFieldState.value = newValue
    }

    companion object {
        /**
         * A value that is not a String becomes an empty string, so a number 5 yields "". A blank
         * errorText such as "  " gives showError false but is still kept as errorText.
         */
        fun createDisplayItem(customFieldData: AttributeUiState): TypeViewStringDisplayItem =
            TypeViewStringDisplayItem(
                attributeColumnName = customFieldData.columnName,
                categoryColor = customFieldData.categoryColor,
                value = (customFieldData.value as? String) ?: "",
                attachmentCount = customFieldData.fieldAttachmentCount,
                isReadOnlyView = !customFieldData.editable,
                label = customFieldData.aliasName,
                showFillButton = customFieldData.showFillButton,
                showError = !customFieldData.errorText.isNullOrBlank(),
                errorText = customFieldData.errorText.orEmpty(),
                showWarning = !customFieldData.warningText.isNullOrBlank(),
                warningText = customFieldData.warningText.orEmpty(),
            )

    }
}
