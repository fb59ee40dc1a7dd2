package com.welvavex.kmp.compose.ui.common.typeviews.countTotal

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.util.StringUtils

import unnamed.PLATFORM_NAME
import unnamed.PlatformName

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
    val isIphone = deviceType() == DeviceType.PHONE && PLATFORM_NAME == PlatformName.IOS
    val keyboardController = LocalSoftwareKeyboardController.current
    // Remembered so the flag survives recomposition while the text and focus handlers share it.
    val valueChanged = remember { mutableStateOf(false) }
    val textState = remember { mutableStateOf(if (value == null) "" else StringUtils.toString(value)) }
    // Resync the shown text whenever a new display item arrives
    LaunchedEffect(displayItem) {
        // Keyed on displayItem only, so a new value with the same item does not reset the text.
        textState.value = if (value == null) "" else StringUtils.toString(value)
    }
    val composed = Modifier.fillMaxWidth().kmpTestTag(kmpTestTag)
    // Matches an optional leading minus, digits and at most one dot, e.g. "-12.5" or ".5" but not
    // "1.2.3"; the empty string also matches. Remembered so it is compiled once.
    val doubleRegexPatter = remember { Regex(pattern = "-?\\d*[.]?\\d*") }
    ModusOutlineTextField(
        text = textState.value.trim(),
        onValueChanged = { text ->
            onValueTextChange(
                displayItem = displayItem,
                valueChanged = valueChanged,
                textState = textState,
                isError = errorState,
                onUiEvent = onUiEvent,
                hasFocus = hasFocus,
                onValueChanged = onValueChanged,
                text = text,
                doubleRegexPatter = doubleRegexPatter
            )
        },
        modifier = if (!displayItem.isReadOnlyView()) composed.focusRequester(focusRequester).onFocusChanged {
            // Focus tracking is attached only to editable views; read-only items never update
            // hasFocus.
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

private fun textToValue(text: String): Double? = text.trim().takeIf { it.isNotBlank() }?.toDouble()
