/*
 * Shows and edits the total half of a count-and-total attribute as a numeric text field.
 * TotalTextInputContainer places a label over EditViewComposable and turns each committed number
 * into a value-change event through totalValueChanged. EditViewComposable keeps the typed text in
 * local state and filters every keystroke through onValueTextChange. An edit is sent to the caller
 * either at once, when the field is unfocused, or later by onFocusChanged when focus leaves. The
 * hasFocus and errorState holders are shared with the caller, so focus and error flags set here
 * are visible outside.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.countTotal

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.welvavex.data.repository.attributedefinition.attributeType.CountTotalValueModel
import androidx.compose.ui.focus.FocusState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.welvavex.kmp.compose.ui.common.typeviews.FieldSubLabel
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.util.StringUtils
import unnamed.PLATFORM_NAME
import unnamed.PlatformName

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
    Column {
        // Tapping the label moves focus to the total's text field.
        FieldSubLabel(
            displayItem.totalLabel,
            "typeViewTotalLabel",
            displayItem.mandatory,
            !displayItem.isReadOnlyView,
            remember(focusRequester) { { focusRequester.requestFocus() } }
        )
        // The field is fed the total only; the count half is carried through untouched when a
        // change is sent.
        EditViewComposable(
            hasFocus = hasFocus,
            focusRequester = focusRequester,
            displayItem = displayItem,
            value = displayItem.value?.total,
            kmpTestTag = "typeViewTotalTextField",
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

/**
 * Renders one numeric text field that holds its own text and reports parsed values through
 * onValueChanged. It never reports on every keystroke while focused: the remembered valueChanged
 * flag marks an edit that has not yet been sent.
 */
@Composable
fun EditViewComposable(
    hasFocus: MutableState<Boolean>,
    focusRequester: FocusRequester,
    displayItem: TypeViewCountTotalDisplayItem,
    value: Double?,
    kmpTestTag: String,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (Double?) -> Unit,
    errorState: MutableState<Boolean>
) {
    // On an iOS phone the keyboard type falls back to Text; the regex filter in onValueTextChange
    // still rejects any non-number character.
    val isIphone = deviceType() == DeviceType.PHONE && PLATFORM_NAME == PlatformName.IOS
    val keyboardController = LocalSoftwareKeyboardController.current
    // Set by each accepted keystroke and cleared after each send, so a value is sent at most once
    // per edit.
    val valueChanged = remember { mutableStateOf(false) }
    // Remembered without a key, so this only sets the first text; later value changes reach the
    // field through the LaunchedEffect below.
    val textState = remember { mutableStateOf(if (value == null) "" else StringUtils.toString(value)) }
    // Resync the shown text whenever a new display item arrives
    LaunchedEffect(displayItem) {
        // The effect is keyed on displayItem, not on value, so the text is replaced only when a
        // different display item arrives, discarding any unsent typing.
        textState.value = if (value == null) "" else StringUtils.toString(value)
    }
    val composed = Modifier.fillMaxWidth().kmpTestTag(kmpTestTag)
    // Matches an optional minus, digits, an optional dot and digits, so partial input such as "",
    // "-", "12." or ".5" is accepted while typing.
    val doubleRegexPattern = remember { Regex(pattern = "-?\\d*[.]?\\d*") }
    ModusOutlineTextField(
        value = textState.value.trim(),
        onValueChange = { text ->
            onValueTextChange(
                displayItem = displayItem,
                valueChanged = valueChanged,
                textState = textState,
                isError = errorState,
                onUiEvent = onUiEvent,
                hasFocus = hasFocus,
                onValueChanged = onValueChanged,
                text = text,
                doubleRegexPattern = doubleRegexPattern
            )
        },
        modifier = if (!displayItem.isReadOnlyView) composed.focusRequester(focusRequester).onFocusChanged {
            // A read-only view gets neither a focus requester nor this listener, so focus changes
            // there never commit text.
            onFocusChanged(hasFocus, valueChanged, textState, onValueChanged, it)
        } else composed,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isIphone) KeyboardType.Text else KeyboardType.Decimal,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = {
            keyboardController?.hide()
        }),
        maxLines = 3
    )
}

/**
 * Blank text becomes null, and so do partial forms the regex allows: "-" and "." both give null,
 * while "12." gives 12.0 and ".5" gives 0.5.
 */
private fun textToValue(text: String): Double? = text.trim().takeIf { it.isNotBlank() }?.toDoubleOrNull()

// The total edit keeps the stored count.
private fun totalValueChanged(
    displayItem: TypeViewCountTotalDisplayItem,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    updatedTotalValue: Double?,
) {
    // The count comes from the current display item and is null when the item has no value.
    onValueChanged(
        AttributeEditorUiEvent.ValueChangedEvent(
            displayItem.attributeColumnName,
            CountTotalValueModel(count = displayItem.value?.count, total = updatedTotalValue)
        )
    )
}

// Accepts only number text within the field length. Typing clears the error; the value is sent at
// once only when the field has no focus, otherwise when the focus leaves it.
private fun onValueTextChange(
    displayItem: TypeViewCountTotalDisplayItem,
    valueChanged: MutableState<Boolean>,
    textState: MutableState<String>,
    isError: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    hasFocus: MutableState<Boolean>,
    onValueChanged: (Double?) -> Unit,
    text: String,
    doubleRegexPattern: Regex,
) {
    // A rejected keystroke returns before touching state, so the field keeps its previous text;
    // with contentLength 5, "123.45" (six characters, the dot included) is refused.
    if (!doubleRegexPattern.matches(text) || text.length > displayItem.contentLength) return
    valueChanged.value = true
    textState.value = text
    // Every accepted change clears the shared error flag before any value is sent.
    isError.value = false
    onUiEvent(AttributeEditorUiEvent.ValueChangingEvent(displayItem.attributeColumnName))
    // With no focus there is no later focus loss to commit on, so the value is sent now and the
    // flag is cleared so it is not sent again.
    if (!hasFocus.value) {
        onValueChanged(textToValue(text))
        valueChanged.value = false
    }
}

// Losing the focus commits a changed text.
private fun onFocusChanged(
    hasFocus: MutableState<Boolean>,
    valueChanged: MutableState<Boolean>,
    textState: MutableState<String>,
    onValueChanged: (Double?) -> Unit,
    focusState: FocusState,
) {
    // hasFocus is updated first so later keystrokes see the current focus.
    hasFocus.value = focusState.isFocused
    // Focusing and leaving without typing leaves the flag false, so nothing is sent.
    if (!focusState.isFocused && valueChanged.value) {
        onValueChanged(textToValue(textState.value))
        valueChanged.value = false
    }
}
