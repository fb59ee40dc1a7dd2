/*
 * Holds the UI state of a text attribute view as coroutine flows: a display item, the raw text
 * field value, an attachment icon flag and an error flag, each kept in a private mutable flow and
 * exposed read-only. The display item starts from an AttributeUiState mapped by createDisplayItem,
 * or from defaults, and is later overwritten by updateUiState. The text value changes only through
 * updateTextFieldState, and the two are never synced with each other.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.string

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeViewState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@Deprecated("TypeViewStringComposable does not use this class anymore")
class TypeViewStringState private constructor(displayItem: TypeViewStringDisplayItem?): BaseTypeViewState<TypeViewStringDisplayItem>() {

    /**
     * Maps the attribute through createDisplayItem first, then hands the result to the private
     * constructor.
     */
    constructor(customFieldData: AttributeUiState) : this(createDisplayItem(customFieldData))
    /**
     * Passing null makes the state flow start from a default TypeViewStringDisplayItem().
     */
    constructor() : this(null)

    /**
     * [MutableSharedFlow] that may be used for events/actions from the ui
     */
    val eventFlow: MutableSharedFlow<TypeViewStringUIEvent> = MutableSharedFlow()

    /**
     * private [MutableStateFlow] used for modification for the ui state
     */
    private val _typeViewUiState: MutableStateFlow<TypeViewStringDisplayItem> =
        MutableStateFlow(displayItem ?: TypeViewStringDisplayItem())

    /**
     * look to [_typeViewUiState]
     */
    val typeViewUiState = _typeViewUiState.asStateFlow()

    /**
     * private [MutableStateFlow] used for modification for the ui state
     */
    private val _textFieldState: MutableStateFlow<String> = MutableStateFlow("")

    /**
     * look to [_textFieldState]
     */
    val textFieldState: StateFlow<String> = _textFieldState.asStateFlow()

    /**
     * private [MutableStateFlow] used for modification for the ui state
     */
    private val _addAttachmentIconState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * A state to show / hide the add attachment icon
     */
    val addAttachmentIconState: StateFlow<Boolean> = _addAttachmentIconState.asStateFlow()


    /**
     * private [MutableStateFlow] used for modification for the ui state
     */
    private var _errorState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * look to [_errorState]
     */
    var errorState = _errorState.asStateFlow()


    /**
     * Only the text flow changes here; typeViewUiState.value keeps its earlier value.
     */
    fun updateTextFieldState(newValue: String) {
        _textFieldState.value = newValue
    }

    companion object {
        /**
         * A value that is not a String becomes "", so a value of 42 yields "". showError is true
         * whenever errorText is non-null, even when it is "".
         */
        fun createDisplayItem(
            customFieldData: AttributeUiState,
        ): TypeViewStringDisplayItem {
            return TypeViewStringDisplayItem(
                attributeColumnName = customFieldData.columnName,
                categoryColor = customFieldData.categoryColor,
                value = (customFieldData.value as? String).orEmpty(),
                attachmentCount = customFieldData.fieldAttachmentCount,
                isReadOnlyView = !customFieldData.editable,
                label = customFieldData.aliasName,
                showFillButton = customFieldData.showFillButton,
                showError = customFieldData.errorText != null,
                errorText = customFieldData.errorText.orEmpty()
            )
        }
    }

    /**
     * update runs the copy as an atomic read-modify-write and retries if another writer changes
     * the flow in between. Fields of the current item that are not named in the copy keep their
     * current values.
     */
    override fun updateUiState(displayItem: TypeViewStringDisplayItem) {
        return _typeViewUiState.update { currentUiState ->
            currentUiState.copy(
                attributeColumnName = displayItem.attributeColumnName,
                attachmentCount = displayItem.attachmentCount,
                contentLength = displayItem.contentLength,
                categoryColor = displayItem.categoryColor,
                keyboardType = displayItem.keyboardType,
                value = displayItem.value,
                label = displayItem.label,
                isReadOnlyView = displayItem.isReadOnlyView,
                showFillButton = displayItem.showFillButton,
                showError = displayItem.showError,
                errorText = displayItem.errorText,
            )
        }
    }
}
