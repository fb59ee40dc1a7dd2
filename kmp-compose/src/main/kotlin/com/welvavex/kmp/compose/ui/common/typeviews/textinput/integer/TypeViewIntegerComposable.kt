/*
 * Renders the editor for one integer attribute, either as a read-only value or as an editable text
 * field with label, description, attachment icons, an optional fill button and error or warning
 * text. The top composable builds a display item from the attribute state and holds the focus,
 * error and warning state that it shares with EditViewComposable. EditViewComposable filters each
 * keystroke, keeps the typed text locally and sends ValueChangingEvent on each accepted edit. It
 * sends ValueChangedEvent, with the text turned into a Long by textToValue, when focus leaves the
 * field or when an edit arrives while the field is unfocused.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.welvavex.kmp.compose.ui.common.typeviews.FieldWarningText
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.getFieldSpecificAttachmentsCount
import com.welvavex.kmp.util.StringUtils

import unnamed.PLATFORM_NAME
import unnamed.PlatformName

@Composable
fun TypeViewIntegerComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background
) {
    // Rebuilt on every recomposition, so the LaunchedEffect blocks keyed on it rerun whenever the
    // new item is not equal to the previous one.
    val displayItem = attributeUiState.createTypeIntegerDisplayItem()
    val focusManager = LocalFocusManager.current
    val hasFocus = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // remember keeps only the first computed value; the LaunchedEffect below brings both flags
    // back in line with later display items, and EditViewComposable clears them locally while the
    // user types.
    val errorState = remember { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }
    val warningState = remember { mutableStateOf(displayItem.showWarning && !displayItem.isReadOnlyView) }

    LaunchedEffect(displayItem) {
        errorState.value = displayItem.showError && !displayItem.isReadOnlyView
        warningState.value = displayItem.showWarning && !displayItem.isReadOnlyView
    }


    // A null or empty category colour leaves this null, and then no colour bar is drawn.
    val categoryColor = if(displayItem.categoryColor.isNullOrEmpty()) {
        null
    } else {
        Color(getColorInt(displayItem.categoryColor))
    }

    // During a save event an error is shown by tinting the whole column with errorContainer; the
    // text field's own error outline is turned off in that case (see isError in
    // EditViewComposable).
    Column(
        modifier = Modifier
            .background(if(errorState.value && attributeUiState.saveEvent) ModusTheme.colors.errorContainer else backgroundColor).padding(horizontal = 16.dp)
    ) {
        Row(modifier = Modifier.height(IntrinsicSize.Min),horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            categoryColor?.let { TextInputCommonComposable.CategoryColorBar(it) }
            Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

                Instructions(displayItem.instructions, "typeViewIntegerInstructions")
                if (displayItem.isReadOnlyView) {
                    // A null attributeDefinitionId is passed on as an empty string.
                    ReadOnlyViewComposable(
                        displayItem = displayItem,
                        attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                        onUiEvent = onUiEvent
                    )
                } else {
                    // Editable view
                    FieldLabel(
                        displayItem.label,
                        "typeViewIntegerLabel",
                        displayItem.mandatory,
                        !displayItem.isReadOnlyView
                    ) {
                        // Tapping the label moves focus into the text field through the same
                        // FocusRequester that EditViewComposable attaches to it.
                        focusRequester.requestFocus()
                    }
                    // The description is shown only when it is not blank and is not the label
                    // repeated with different letter case.
                    if(!StringUtils.getStringOrDefault(displayItem.description).isBlank() && StringUtils.compareIgnoreCase(displayItem.description, displayItem.label) != 0) {
                        ModusText(
                            displayItem.description ?: "",
                            modifier = Modifier.padding(vertical = 4.dp),
                            color = ModusTheme.colors.onSurface
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the text field all the width left over after the
                        // attachment icons.
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top,horizontalAlignment = Alignment.Start) {
                            EditViewComposable(
                                hasFocus = hasFocus,
                                focusRequester = focusRequester,
                                displayItem = displayItem,
                                onUiEvent = onUiEvent,
                                onValueChanged = onValueChanged,
                                errorState = errorState,
                                warningState = warningState,
                                saveEvent = attributeUiState.saveEvent,
                            )
                        }
                        FieldTypeAttachmentIcons(
                            attachmentCount = getFieldSpecificAttachmentsCount(displayItem.fieldSpecificAttachments),
                            columnName = displayItem.attributeColumnName,
                            attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                            raiseEvent = onUiEvent
                        )
                    }
                }

                if (!displayItem.isReadOnlyView && displayItem.showFillButton) {
                    TextInputCommonComposable.CalculateOrFillButtonComposable {
                        // Focus is cleared before the click event is raised. If the field held
                        // uncommitted text, its onFocusChanged handler sends ValueChangedEvent
                        // first, so the calculation does not run against the old value.
                        focusManager.clearFocus()
                        onUiEvent(AttributeEditorUiEvent.CalculateAndFillButtonClickEvent(displayItem.attributeColumnName))
                    }
                }
            }
        }
        FieldErrorText(displayItem.errorText, "typeViewIntegerErrorText", errorState.value)
        // The warning is rendered only when there is no error, so at most one of the two messages
        // appears.
        if (!errorState.value)
            FieldWarningText(
                displayItem.warningText,
                "typeViewIntegerWarningText",
                warningState.value
            )
    }
}


/**
 * The label is clickable only in the editable view and carries the same test tag that FieldLabel
 * receives above.
 */
@Composable
private fun Label(
    displayItem: TypeViewIntegerDisplayItem,
    onClick: () -> Unit
) {
    Text(
        text = displayItem.label,
        modifier = Modifier
            .focusable()
            .padding(vertical = 4.dp)
            .clickable(enabled = !displayItem.isReadOnlyView) { onClick() }
            .kmpTestTag("typeViewIntegerLabel"),
        color = ModusTheme.colors.onSurface,
        style = ModusTheme.typography.h6,
    )
}

@Composable
fun EditViewComposable(
    hasFocus: MutableState<Boolean>,
    focusRequester: FocusRequester,
    displayItem: TypeViewIntegerDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    errorState: MutableState<Boolean>,
    warningState: MutableState<Boolean>,
    saveEvent:Boolean
) {
    // On an iOS phone the text keyboard is requested in place of the number keyboard; the regex
    // below still limits what can be entered.
    val isIphone = deviceType() == DeviceType.PHONE && PLATFORM_NAME == PlatformName.IOS
    val keyboard = LocalSoftwareKeyboardController.current
    // Set by each accepted edit and cleared after each commit, so losing focus without editing
    // sends no ValueChangedEvent.
    val valueChanged = remember { mutableStateOf(false) }

    var text by remember { mutableStateOf(displayItem.value?.toString() ?: "") }

    // A new display item replaces the local text with the stored value, which drops any
    // uncommitted typing.
    LaunchedEffect(displayItem) {
        text = displayItem.value?.toString() ?: ""
    }

    val modifier = Modifier
        .fillMaxWidth()
        .kmpTestTag("typeViewIntegerTextField")
        .run {
            // Read-only items get no focus handling, so only the editable field commits on blur.
            if (displayItem.isReadOnlyView) {
                this
            } else {
                this.focusRequester(focusRequester).onFocusChanged { state ->
                    hasFocus.value = state.hasFocus
                    // Commits only when focus is lost after an uncommitted edit; gaining focus, or
                    // losing it with nothing pending, does nothing.
                    if (!state.hasFocus && valueChanged.value) {
                        // Validate and copy data to current Text field value!!!
                        val newValue: Long? = textToValue(text)
                        onValueChanged(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                displayItem.attributeColumnName,
                                newValue
                            )
                        )
                        valueChanged.value = false
                    }
                }
            }
        }

    // matches() must cover the whole string, so this allows an optional leading minus followed by
    // digits only. For example "-12" and "-" are accepted, while "1-2" and "1.5" are rejected.
    val negativeNumbersRegex = remember { "-?\\d*$".toRegex() }

    ModusOutlineTextField(
        value = text,
        onValueChange = { newValue ->
            if ((newValue.isEmpty() || newValue.matches(negativeNumbersRegex)) && newValue.length <= displayItem.contentLength) {
                valueChanged.value = true
                text = newValue
                // Clearing the field leaves any error or warning visible; any non-empty accepted
                // text hides both until a new display item sets them again.
                if (text.isNotEmpty()) {
                    errorState.value = false
                    warningState.value = false
                }
                onUiEvent(AttributeEditorUiEvent.ValueChangingEvent(displayItem.attributeColumnName))

                // An edit that arrives while the field is unfocused never reaches onFocusChanged,
                // so it is committed here at once.
                if (!hasFocus.value) {
                    onValueChanged(
                        AttributeEditorUiEvent.ValueChangedEvent(
                            displayItem.attributeColumnName,
                            textToValue(text)
                        )
                    )
                    valueChanged.value = false
                }
            }
        },
        modifier = modifier,
        isError = errorState.value && !saveEvent,
        isWarning = warningState.value,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isIphone) KeyboardType.Text else KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                keyboard?.hide()
            }
        ),
        maxLines = 3,
        singleLine = false
    )
}

/**
 * Blank text becomes null. Otherwise the trimmed text is parsed, so "-" or a value beyond the Long
 * range, such as "99999999999999999999", also becomes null.
 */
private fun textToValue(text: String): Long? =
    if (text.isBlank()) null else text.trim().toLongOrNull()


@Composable
fun ReadOnlyViewComposable(
    displayItem: TypeViewIntegerDisplayItem,
    attributeDefinitionId: String,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // Shows the stored value as text, or an empty string when it is null. Tapping the attachment
    // icon raises ViewAttachmentClickEvent with the column name and definition id.
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        label = displayItem.label,
        value = displayItem.value?.toString() ?: "",
        attributeAttachmentCount = displayItem.attachmentCount,
        onAttachmentPhotoPresentIconClick = {
            onUiEvent(
                AttributeEditorUiEvent.ViewAttachmentClickEvent(
                    columnName = displayItem.attributeColumnName,
                    attributeDefinitionId = attributeDefinitionId
                )
            )
        }
    )
}
