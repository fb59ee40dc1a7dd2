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

/**
 * The public constructors delegate here, so every instance starts from either a built display item
 * or, when null, the defaults.
 */
public class TypeViewIntegerState private constructor(
    displayItem: TypeViewIntegerDisplayItem?,
) : BaseTypeViewState<TypeViewIntegerDisplayItem>() {

    public constructor(
        customFieldData: AttributeUiState,
    ) : this(
        createDisplayItem(customFieldData),
    )

    public constructor() : this(displayItem = null)

    public companion object {
        // value uses a safe cast, so anything that is not already a Long, including an Int such as
        // 5, becomes null. A non-blank error text shows the error, and an editable field keeps its
        // mandatory flag.
        public fun createDisplayItem(customFieldData: AttributeUiState): TypeViewIntegerDisplayItem {
            return TypeViewIntegerDisplayItem(
                attributeAttachmentCount = customFieldData.fieldAttachmentCount,
                attributeColumnName = customFieldData.columnName,
                categoryColor = customFieldData.categoryColor,
                value = customFieldData.value as? Long,
                isReadOnlyView = !customFieldData.editable,
                label = customFieldData.aliasName,
                showFillButton = customFieldData.showFillButton,
                showError = !customFieldData.errorText.isNullOrBlank(),
                errorText = customFieldData.errorText ?: "",
                mandatory = customFieldData.editable && customFieldData.mandatory,
            )
        }
    }

    /**
     * A [SharedFlow] that emits UI events for type view to signal changes. The flow does not
     * retain the UI events and instead emits selectively to its subscribers.
     */
    public val eventFlow: MutableSharedFlow<TypeViewIntegerUIEvent> =
        MutableSharedFlow()

    /**
     * Defines the UI representation for the type view.
     */
    private val _typeViewUiState = MutableStateFlow(
        value = displayItem ?: TypeViewIntegerDisplayItem(),
    )

    public val typeViewUiState: StateFlow<TypeViewIntegerDisplayItem> =
        _typeViewUiState.asStateFlow()


    /**
     * Starts empty and is not filled from the display item's value. Callers must push text through
     * updateTextFieldState.
     */
    private val _textFieldState = MutableStateFlow("")

    public val textFieldState: StateFlow<String> = _textFieldState.asStateFlow()

    private val _addAttachmentIconState = MutableStateFlow(false)
    public val addAttachmentIconState: StateFlow<Boolean> = _addAttachmentIconState.asStateFlow()

    private var _errorState = MutableStateFlow(false)
    public var errorState: StateFlow<Boolean> = _errorState.asStateFlow()

    public fun updateTextFieldState(
        newValue: String?,
    ) {
        // A null input clears the field to "" rather than keeping the previous text.
        _textFieldState.value = newValue.orEmpty()
    }

    public fun updateAddAttachmentIconState(isVisible: Boolean) {
        _addAttachmentIconState.value = isVisible
    }

    public fun updateErrorState(isErrorVisible: Boolean) {
        _errorState.value = isErrorVisible
    }

    override fun updateUiState(
        displayItem: TypeViewIntegerDisplayItem,
    ): Unit = _typeViewUiState.update {
        // Only the listed properties are replaced. Any other property of the current item keeps
        // its value through copy.
        it.copy(
            value = displayItem.value,
            showError = displayItem.showError,
            errorText = displayItem.errorText,
            contentLength = displayItem.contentLength,
            attributeColumnName = displayItem.attributeColumnName,
            attributeAttachmentCount = displayItem.attributeAttachmentCount,
            categoryColor = displayItem.categoryColor,
            label = displayItem.label,
            keyboardType = displayItem.keyboardType,
            isReadOnlyView = displayItem.isReadOnlyView,
            showFillButton = displayItem.showFillButton
        )
    }

    /**
     * This function allows for the triggering of UI events within the [eventFlow]. It creates a coroutine in
     * the default dispatcher to emit the provided event. Subsequently, the event can be collected and handled
     * by any subscribers of the [eventFlow].
     *
     * @param event The [TypeViewIntegerUIEvent] that is to be emitted in the [eventFlow].
     */
    public fun triggerUIEvent(
        event: TypeViewIntegerUIEvent,
    ) {
        // Each call launches in a new scope that no lifecycle cancels, so the order of rapid
        // events is not guaranteed. The flow has no replay or buffer, so an event emitted while
        // nothing collects is dropped.
        CoroutineScope(Dispatchers.Default).launch {
            eventFlow.emit(
                event,
            )
        }
    }
}
