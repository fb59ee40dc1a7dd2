package com.welvavex.kmp.compose.ui.common.typeviews.countTotal

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.welvavex.kmp.compose.ui.common.typeviews.FieldSubLabel
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

// TotalTextInputContainer stacks the total's sub-label above its text field inside a column.
@Composable
fun TotalTextInputContainer(
    displayItem: TypeViewCountTotalDisplayItem,
    hasFocus: MutableState<Boolean>,
    focusRequester: FocusRequester,
    errorState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // The label's tap action and the text field share one focusRequester, so both act on the same
    // focus target.
    Column {
        // Tapping the label moves focus to the total's text field.
        FieldSubLabel(
            displayItem.totalLabel,
            "typeViewTotalLabel",
            displayItem.mandatory,
            !displayItem.isReadOnlyView,
            remember(focusRequester) { { focusRequester.requestFocus() } }
        )
        // The callback is remembered against both displayItem and onValueChanged, so it is rebuilt
        // whenever either changes and never hands a stale item to totalValueChanged. The total is
        // nullable both ways: a missing value yields a null initial text, and a null update is
        // forwarded unchanged.
        EditViewComposable(
            hasFocus = hasFocus,
            focusRequester = focusRequester,
            displayItem = displayItem,
            setTextFieldValue = displayItem.value?.total,
            tag = "typeViewTotalTextField",
            onUiEvent = onUiEvent,
            onValueChanged = remember(displayItem, onValueChanged) {
                { updatedTotalValue: Double? ->
                    totalValueChanged(
                        displayItem = displayItem,
                        onValueChanged = onValueChanged,
                        updatedTotalValue = updatedTotalValue
                    )
                }
            },
            errorState = errorState
        )
    }
}
