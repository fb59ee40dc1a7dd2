/*
 * Renders the editor for one integer attribute, showing either a read-only value with an
 * attachment button or an editable text field, all driven by a display item built from the
 * attribute UI state. The top-level composable owns the focus requester, the focus flag and the
 * error flag, and hands them to the edit field. The edit field filters each keystroke and sends a
 * ValueChangingEvent for every accepted edit. It sends a ValueChangedEvent carrying a Long or null
 * when it loses focus after an edit, or right away if it has no focus. Typing a non-empty value
 * clears the error highlight until a different display item arrives.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.integer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.getColorInt
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.FieldTypeAttachmentIcons
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.getFieldSpecificAttachmentsCount
import com.welvavex.kmp.util.StringUtils

import unnamed.PLATFORM_NAME
import unnamed.PlatformName

/**
 * The display item is rebuilt on every recomposition, and the LaunchedEffect blocks here and in
 * EditViewComposable are keyed on it, so local state is reset only when that key compares unequal
 * to the previous one.
 */
@Composable
fun TypeViewIntegerComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    val displayItem = createTypeIntegerDisplayItem(attributeUiState)
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val hasFocus = remember { mutableStateOf(false) }
    // The error highlight is shown only when the item reports an error and is editable. Local
    // typing may clear it, and the effect below restores the item's error flag whenever
    // displayItem changes.
    val errorState = remember { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }
    LaunchedEffect(displayItem) {
        errorState.value = displayItem.showError && !displayItem.isReadOnlyView
    }

    Column(
        modifier = Modifier
            .background(if (errorState.value) ModusTheme.colors.errorContainer else backgroundColor)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The bar is drawn only when the category colour is present and not an empty string.
            // The string is converted by getColorInt.
            displayItem.categoryColor?.let { categoryColor ->
                if (categoryColor.isNotEmpty()) {
                    TextInputCommonComposable.CategoryColorBar(Color(getColorInt(categoryColor)))
                }
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Instructions(instructions = displayItem.instructions, testTag = "typeViewIntegerInstructions")
                if (displayItem.isReadOnlyView) {
                    ReadOnlyViewComposable(
                        displayItem,
                        attributeUiState.attributeDefinitionId ?: "",
                        onUiEvent = onUiEvent
                    )
                } else {
                    // Clicking the label moves focus into the text field through the shared
                    // focusRequester. In this branch the view is editable, so required is true.
                    FieldLabel(
                        text = displayItem.label,
                        testTag = "typeViewIntegerLabel",
                        mandatory = displayItem.mandatory,
                        required = !displayItem.isReadOnlyView
                    ) { focusRequester.requestFocus() }
                    // The description is shown only when it is non-blank and
                    // StringUtils.compareIgnoreCase reports it differs from the label. This avoids
                    // repeating text the label already shows.
                    if (StringUtils.getStringOrDefault(displayItem.description).isNotBlank() &&
                        StringUtils.compareIgnoreCase(
                            displayItem.description,
                            displayItem.label
                        ) != 0
                    ) {
                        ModusText(
                            text = displayItem.description ?: "",
                            modifier = Modifier.padding(vertical = 4.dp),
                            color = ModusTheme.colors.onSurface
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // The weight lets the text field take the width left over beside the
                        // attachment icons.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            EditViewComposable(
                                hasFocus = hasFocus,
                                focusRequester = focusRequester,
                                displayItem = displayItem,
                                onUiEvent = onUiEvent,
                                onValueChanged = onValueChanged,
                                errorState = errorState
                            )
                        }
                        FieldTypeAttachmentIcons(
                            getFieldSpecificAttachmentsCount(displayItem.fieldSpecificAttachments),
                            displayItem.attributeColumnName,
                            attributeUiState.attributeDefinitionId ?: "",
                            onUiEvent
                        )
                    }
                }
                // Focus is cleared before the calculate event is sent. Losing focus makes the edit
                // field commit any pending typed value through its focus listener.
                if (!displayItem.isReadOnlyView && displayItem.showFillButton) {
                    TextInputCommonComposable.CalculateOrFillButtonComposable {
                        focusManager.clearFocus()
                        onUiEvent(
                            AttributeEditorUiEvent.CalculateAndFillButtonClickEvent(
                                displayItem.attributeColumnName
                            )
                        )
                    }
                }
            }
        }
        // The error text sits below the whole row and follows the local errorState, not
        // displayItem.showError directly.
        FieldErrorText(
            text = displayItem.errorText,
            testTag = "typeViewIntegerErrorText",
            showError = errorState.value
        )
    }
}

/**
 * This plain text label is clickable only when the item is editable, and it carries the same test
 * tag that FieldLabel uses above.
 */
@Composable
private fun Label(displayItem: TypeViewIntegerDisplayItem, onClick: () -> Unit) {
    Text(
        text = displayItem.label,
        modifier = Modifier
            .focusable()
            .padding(vertical = 4.dp)
            .clickable(
                enabled = !displayItem.isReadOnlyView,
                onClick = onClick
            )
            .kmpTestTag("typeViewIntegerLabel"),
        color = ModusTheme.colors.onSurface,
        style = ModusTheme.typography.h6,
    )
}

/**
 * Keeps its own text copy and reports edits through two channels. The first is ValueChangingEvent
 * on each accepted keystroke. The second is ValueChangedEvent when the edit is committed, which
 * happens either on focus loss or immediately when the field is not focused.
 */
@Composable
fun EditViewComposable(
    hasFocus: MutableState<Boolean>,
    focusRequester: FocusRequester,
    displayItem: TypeViewIntegerDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    errorState: MutableState<Boolean>
) {
    // On iPhones the text keyboard is used instead of the number keypad.
    val isIphone = deviceType() == DeviceType.PHONE && PLATFORM_NAME == PlatformName.IOS

    val keyboardController = LocalSoftwareKeyboardController.current
    // True while typed text has not yet been reported as a ValueChangedEvent. Without it, every
    // focus change would send a value event.
    var valueChanged = remember { mutableStateOf(false) }

    // The text is held locally so partial input such as "-" can be shown. When displayItem
    // changes, the effect overwrites it, discarding any text not yet committed.
    var textState = remember { mutableStateOf(displayItem.value?.let { it.toString() } ?: "") }
    LaunchedEffect(displayItem) {
        textState.value = displayItem.value?.let { it.toString() } ?: ""
    }
    var modifier = Modifier.fillMaxWidth().kmpTestTag("typeViewIntegerTextField")
    // The pattern allows an optional leading minus followed by digits. Used with matches(), it
    // must cover the whole string, so "-12" and "-" pass while "1-2" and "1.5" are rejected.
    val integerPattern = remember { Regex("-?\\d*$") }
    if (!displayItem.isReadOnlyView) {
        // The focus listener and requester are attached only to editable items. This is what lets
        // the label click focus the field.
        modifier = modifier.focusRequester(focusRequester).onFocusChanged {
            hasFocus.value = it.hasFocus
            // The value is committed only on losing focus after an edit. Resetting the flag
            // prevents a second event on later blur events without new typing.
            if (!it.hasFocus && valueChanged.value) {
                val newValue = textToValue(textState.value)
                onValueChanged(
                    AttributeEditorUiEvent.ValueChangedEvent(
                        displayItem.attributeColumnName, newValue
                    )
                )
                valueChanged.value = false
            }
        }
    }

    ModusOutlineTextField(
        value = textState.value,
        onValueChange = {
            if ((it.isEmpty() || it.matches(integerPattern)) && it.length <= displayItem.contentLength) {
                valueChanged.value = true
                textState.value = it
                // Only non-empty text clears the error. Deleting everything does not bring the
                // highlight back.
                if (it.isNotEmpty()) {
                    errorState.value = false
                }
                // Sent for every accepted edit, before any commit below.
                onUiEvent(
                    AttributeEditorUiEvent.ValueChangingEvent(
                        displayItem.attributeColumnName
                    )
                )
                // Without focus there is no focus-loss event, so the change is reported immediately.
                if (!hasFocus.value) {
                    onValueChanged(
                        AttributeEditorUiEvent.ValueChangedEvent(
                            displayItem.attributeColumnName, textToValue(textState.value)
                        )
                    )
                    valueChanged.value = false
                }
            }
        },
        modifier = modifier,
        keyboardOptions = KeyboardOptions(
            keyboardType = when {
                // The iPhone exception uses the text keyboard, and the onValueChange filter still
                // rejects non-integer characters.
                isIphone -> KeyboardType.Text
                else -> KeyboardType.Number
            }, imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = {
            keyboardController?.hide()
        }),
        maxLines = 3
    )
}

/**
 * Blank text becomes null, and other text is trimmed and parsed as a Long. Text that does not
 * parse also yields null: "-" alone gives null, and so does "99999999999999999999", which
 * overflows Long.
 */
private fun textToValue(text: String) = if (text.isBlank()) null else text.trim().toLongOrNull()

/**
 * Shows the stored value as text, or an empty string when it is null. The attachment action
 * reports the column name with the given definition id.
 */
@Composable
fun ReadOnlyViewComposable(
    displayItem: TypeViewIntegerDisplayItem,
    attributeDefinitionId: String,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        label = displayItem.label,
        value = displayItem.value?.toString() ?: "",
        attachmentsCount = displayItem.attributeAttachmentCount
    ) {
        // Sends a ViewAttachmentClickEvent when the attachment control inside the read-only view
        // is tapped.
        onUiEvent(
            AttributeEditorUiEvent.ViewAttachmentClickEvent(
                displayItem.attributeColumnName,
                attributeDefinitionId
            )
        )
    }
}
