/*
 * Shows a label over a numeric count field and turns each edited count into a ValueChangedEvent
 * that carries a CountTotalValueModel, the descriptor identifier and the item's validity. Clicking
 * the label moves focus to the field through the shared FocusRequester. The hasFocus and
 * errorState holders are handed on to the edit view.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.countTotal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.welvavex.data.repository.attributedefinition.attributeType.CountTotalValueModel
import com.welvavex.kmp.compose.ui.common.typeviews.FieldSubLabel
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

// Lays out the count label and the count text field, wiring focus, error state and value changes.
@Composable
fun CountTextInputContainer(
    displayItem: TypeViewCountTotalDisplayItem,
    hasFocus: MutableState<Boolean>,
    focusRequester: FocusRequester,
    errorState: MutableState<Boolean>,
    isReadOnly: Boolean = false,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The fourth argument is true unless the item is a read-only view. The click lambda is
        // remembered per focusRequester, so it is kept across recompositions.
        FieldSubLabel(
            displayItem.getCountLabel(),
            "typeViewCountLabel",
            displayItem.getMandatory(),
            !displayItem.isReadOnlyView(),
            onFieldLabelClick = remember(focusRequester) {
                { focusRequester.requestFocus() }
            }
        )

        val value = displayItem.getValue()
        // This is null when the item has no value yet, and it is passed to the edit view
        // unchanged.
        val countInputValue = value?.getCount()
        
        // Keying remember on displayItem and onValueChanged rebuilds the lambda whenever either
        // changes, so it never calls a stale callback.
        val onTextValueChange: (Double) -> Unit = remember(displayItem, onValueChanged) {
            { updatedCountValue: Double ->
                val newValue = if (displayItem.isInteger()) {
                    // For integer items, both arguments get the typed value, so typing 5.0 yields
                    // (5.0, 5.0).
                    CountTotalValueModel(updatedCountValue, updatedCountValue)
                } else {
                    // The value is read again when the edit happens, so the existing first field
                    // is kept. With a total of 10.0 and a typed 3.0 the result is (10.0, 3.0), and
                    // with no value it is (0.0, 3.0).
                    val currentValue = displayItem.getValue()
                    CountTotalValueModel(currentValue?.getTotal() ?: 0.0, updatedCountValue)
                }
                onValueChanged.invoke(
                    AttributeEditorUiEvent.ValueChangedEvent(
                        newValue,
                        displayItem.getDescriptorIdentifier(),
                        displayItem.isValid
                    )
                )
            }
        }
        
        // Numeric edits come back through onTextValueChange, and other events go to onUiEvent.
        EditViewComposable(
            hasFocus = hasFocus,
            focusRequester = focusRequester,
            rawTypeViewDisplayItem = displayItem,
            value = countInputValue,
            testTag = "typeViewCountTextField",
            onUiEvent = onUiEvent,
            onTextValueChanged = onTextValueChange,
            isError = errorState
        )
    }
}
