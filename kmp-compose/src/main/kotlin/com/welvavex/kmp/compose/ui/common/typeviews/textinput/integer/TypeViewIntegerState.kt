/*
 * Holds the observable state of an integer text-input field: a display-item flow seeded from an
 * AttributeUiState or from defaults, separate flows for the raw text, the attachment-icon
 * visibility and the error visibility, and a shared flow of UI events. Callers push changes
 * through the update methods, and each method replaces one flow's value. triggerUIEvent emits an
 * event without making the caller suspend.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.integer

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeViewState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TypeViewIntegerState private constructor(
    displayItem: TypeViewIntegerDisplayItem?
) : BaseTypeViewState<TypeViewIntegerDisplayItem>() {

    /**
     * With no replay or buffer, emit suspends until current collectors take the event, and an
     * event emitted while nothing collects is dropped.
     */
    val eventFlow = MutableSharedFlow<TypeViewIntegerUIEvent>()

    private val _typeViewUiState = MutableStateFlow(
        displayItem ?: TypeViewIntegerDisplayItem()
    )

    val typeViewUiState: StateFlow<TypeViewIntegerDisplayItem> = _typeViewUiState.asStateFlow()

    private val _textFieldState = MutableStateFlow("")
    val textFieldState: StateFlow<String> = _textFieldState.asStateFlow()

    private val _addAttachmentIconState = MutableStateFlow(false)
    val addAttachmentIconState: StateFlow<Boolean> = _addAttachmentIconState.asStateFlow()

    private var _errorState = MutableStateFlow(false)
    var errorState: StateFlow<Boolean> = _errorState.asStateFlow()

    fun updateTextFieldState(newValue: String?) {
        // A null input maps to an empty string, so the flow never holds null.
        _textFieldState.value = newValue ?: ""
    }

    fun updateAddAttachmentIconState(isVisible: Boolean) {
        _addAttachmentIconState.value = isVisible
    }

    fun updateErrorState(isErrorVisible: Boolean) {
        _errorState.value = isErrorVisible
    }

    override fun updateUiState(
        displayItem: TypeViewIntegerDisplayItem
    ) {
        // update retries the lambda if another writer changed the value in between, and copy keeps
        // any field of the current item that is not listed here.
        _typeViewUiState.update {
            it.copy(
                attributeColumnName = displayItem.attributeColumnName,
                attributeAttachmentCount = displayItem.attributeAttachmentCount,
                contentLength = displayItem.contentLength,
                categoryColor = displayItem.categoryColor,
                keyboardType = displayItem.keyboardType,
                value = displayItem.value,
                label = displayItem.label,
                isReadOnlyView = displayItem.isReadOnlyView,
                showError = displayItem.showError,
                errorText = displayItem.errorText,
                showFillButton = displayItem.showFillButton
            )
        }
    }

    constructor(customFieldData: AttributeUiState) : this(
        displayItem = createDisplayItem(customFieldData)
    )

    /**
     * Without an attribute, the state starts from a default TypeViewIntegerDisplayItem().
     */
    constructor() : this(
        displayItem = null
    )

    companion object {
        fun createDisplayItem(customFieldData: AttributeUiState): TypeViewIntegerDisplayItem {
            // The value passes only if it is already a Long, so an Int 5 or a String "5" becomes
            // null. showError follows mandatory, so a mandatory field starts with its error shown
            // and the fixed message, while an optional one gets empty text.
            return TypeViewIntegerDisplayItem(
                attributeColumnName = customFieldData.columnName,
                categoryColor = customFieldData.categoryColor,
                value = customFieldData.value as? Long,
                attributeAttachmentCount = customFieldData.fieldAttachmentCount,
                isReadOnlyView = !customFieldData.editable,
                label = customFieldData.aliasName,
                showFillButton = customFieldData.showFillButton,
                showError = customFieldData.mandatory,
                errorText = if (customFieldData.mandatory) "Please enter a valid value" else ""
            )
        }
    }

    fun triggerUIEvent(event: TypeViewIntegerUIEvent) {
        // The emit runs in a new coroutine on Dispatchers.Default, so the caller returns at once
        // while the emit waits for collectors.
        CoroutineScope(Dispatchers.Default).launch {
            eventFlow.emit(event)
        }
    }
}
