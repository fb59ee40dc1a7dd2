/*
 * Renders an editor for a nullable decimal attribute, showing either a read-only summary or an
 * editable outlined text field with label, description, unit, attachment icons and an optional
 * fill button. TypeViewDoubleComposable builds a display item from the AttributeUiState, owns the
 * focus requester and the error and warning flags, and hands them to EditViewComposable.
 * EditViewComposable filters keystrokes, keeps its own text state and reports the parsed value
 * through onValueChanged, either at once when the field lacks focus or later when focus leaves
 * with an unreported edit. valueToText and textToValue convert between the Double? value and its
 * text, and both views format through valueToText.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.double_

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.text.font.FontWeight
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
import com.welvavex.kmp.util.roundToDecimals

import unnamed.PLATFORM_NAME
import unnamed.PlatformName
import unnamed.toString

/**
 * The error and warning flags are created here and shared with EditViewComposable, which clears
 * them as the user types, so the outline, the background and the message texts below all react to
 * the same state.
 */
@Composable
fun TypeViewDoubleComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background
) {
    val displayItem = attributeUiState.createTypeDoubleDisplayItem()
    val focusManager = LocalFocusManager.current
    val hasFocus = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // Read-only views never start in the error or warning state; remember alone would keep this
    // first value for every later display item.
    val errorState = remember { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }
    val warningState = remember { mutableStateOf(displayItem.showWarning && !displayItem.isReadOnlyView) }

    // Restarts whenever a display item unequal to the previous one arrives and recomputes both
    // flags, which restores any error or warning that typing had cleared locally.
    LaunchedEffect(displayItem) {
        errorState.value = displayItem.showError && !displayItem.isReadOnlyView
        warningState.value = displayItem.showWarning && !displayItem.isReadOnlyView
    }

    // A category colour is parsed only when the string is non-null and non-empty; otherwise no
    // colour bar is drawn.
    val categoryColor: Color? = if (!displayItem.categoryColor.isNullOrEmpty()) {
        Color(getColorInt(displayItem.categoryColor))
    } else {
        null
    }
    Column(
        modifier = Modifier
            .background(
                if (errorState.value && attributeUiState.saveEvent) {
                    ModusTheme.colors.errorContainer
                } else {
                    backgroundColor
                },
            ).padding(horizontal = 16.dp),
    ) {
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top,
        ) {
            categoryColor?.let {
                TextInputCommonComposable.CategoryColorBar(
                    categoryColor = categoryColor,
                )
            }
            Column {
                Instructions(displayItem.instructions, "typeViewDoubleInstructions")
                if (displayItem.isReadOnlyView) {
                    ReadOnlyViewComposable(
                        displayItem = displayItem,
                        attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                        onUiEvent = onUiEvent,
                    )
                } else {
                    FieldLabel(
                        displayItem.label,
                        "typeViewDoubleLabel",
                        displayItem.mandatory,
                        !displayItem.isReadOnlyView,
                        onClick = { focusRequester.requestFocus() },
                    )

                    // The description is shown only when it is not blank and
                    // StringUtils.compareIgnoreCase reports it unequal to the label, which keeps a
                    // description that repeats the label from appearing twice.
                    val blankDescription = StringUtils.getStringOrDefault(displayItem.description).isBlank()
                    val isNotSameLabel = StringUtils.compareIgnoreCase(displayItem.description, displayItem.label) != 0
                    if (!blankDescription && isNotSameLabel) {
                        ModusText(
                            displayItem.description ?: "",
                            modifier = Modifier.padding(vertical = 4.dp),
                            color = ModusTheme.colors.onSurface,
                        )
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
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

                        // The attachment count is derived from the field-specific attachments and
                        // shown beside the input, and icon clicks are raised through onUiEvent.
                        val fieldSpecificAttachmentsCount = getFieldSpecificAttachmentsCount(displayItem.fieldSpecificAttachments)
                        FieldTypeAttachmentIcons(
                            attachmentCount = fieldSpecificAttachmentsCount,
                            columnName = displayItem.attributeColumnName,
                            attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                            raiseEvent = onUiEvent,
                        )
                    }
                }

                // Clearing focus before raising the fill event gives the text field's focus-loss
                // handler the chance to report a pending edit.
                if (!displayItem.isReadOnlyView && displayItem.showFillButton) {
                    TextInputCommonComposable.CalculateOrFillButtonComposable(
                        onClickEvent = {
                            focusManager.clearFocus()
                            onUiEvent(
                                (
                                    AttributeEditorUiEvent.CalculateAndFillButtonClickEvent(
                                        columnName =
                                            displayItem.attributeColumnName,
                                    )
                                ),
                            )
                        },
                    )
                }
            }
        }
        FieldErrorText(
            errorText = displayItem.errorText,
            testTag = "typeViewDoubleErrorText",
            errorState = errorState.value,
        )
        // An error takes precedence, so the warning text is only composed while no error is
        // active.
        if (!errorState.value) {
            FieldWarningText(
                warningText = displayItem.warningText,
                testTag = "typeViewDoubleWarningText",
                warningState = warningState.value,
            )
        }
    }
}

@Composable
fun EditViewComposable(
    hasFocus: MutableState<Boolean>,
    focusRequester: FocusRequester,
    displayItem: TypeViewDoubleDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    errorState: MutableState<Boolean>,
    warningState: MutableState<Boolean>,
    saveEvent: Boolean,
) {
    // The Text keyboard is used on iOS phones and the Decimal keyboard on every other device,
    // while typed input is still restricted by the regex below.
    val isIphone = deviceType() == DeviceType.PHONE && PLATFORM_NAME == PlatformName.IOS
    val keyboardController = LocalSoftwareKeyboardController.current
    // Marks an edit that has not yet been sent through onValueChanged; the focus-loss handler
    // reads it and resets it after reporting.
    val valueChanged = remember { mutableStateOf(false) }
    val textState = remember { mutableStateOf(valueToText(displayItem.value, displayItem.decimalsToDisplay)) }

    // A new display item overwrites whatever text the user has typed with the formatted value from
    // that item.
    LaunchedEffect(displayItem) {
        textState.value = valueToText(displayItem.value, displayItem.decimalsToDisplay)
    }

    val modifier =
        Modifier
            .fillMaxWidth()
            .kmpTestTag("typeViewDoubleTextField")
    // Matches an optional leading minus, digits, at most one dot and more digits, for example
    // "-12.5" or ".5". It rejects "1.2.3" and "1e5", but partial entries such as "-" or "." pass
    // and later parse to null.
    val doubleRegexPattern = remember { "-?\\d*[.]?\\d*".toRegex() }
    ModusOutlineTextField(
        value = textState.value.trim(),
        onValueChange = {
            if (it.isEmpty() || it matches doubleRegexPattern) {
                // The limit counts the minus sign and the dot. With contentLength 5, "-12.3" is
                // accepted, while typing a further digit is dropped and the text stays unchanged.
                if (it.length <= displayItem.contentLength) {
                    valueChanged.value = true
                    textState.value = it
                    // Only non-empty input clears the error and warning flags, so emptying the
                    // field keeps them as they were.
                    if (it.isNotEmpty()) {
                        errorState.value = false
                        warningState.value = false
                    }
                    // ValueChangingEvent is raised on every accepted keystroke, whereas the value
                    // itself is reported only at the moments below.
                    onUiEvent(AttributeEditorUiEvent.ValueChangingEvent(columnName = displayItem.attributeColumnName))
                    // Without focus, for example when the text changes while another field is
                    // focused, the value is reported immediately and no pending edit remains; with
                    // focus it waits for focus loss.
                    if (!hasFocus.value) {
                        onValueChanged(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                columnName = displayItem.attributeColumnName,
                                value = textToValue(textState.value),
                            ),
                        )
                        valueChanged.value = false
                    }
                }
            }
        },
        modifier =
            if (displayItem.isReadOnlyView) {
                modifier
            } else {
                modifier
                    .focusRequester(focusRequester = focusRequester)
                    .onFocusChanged { focusState ->
                        hasFocus.value = focusState.hasFocus
                        // Focus loss reports the parsed text only when an edit is pending, so
                        // moving focus in and out without typing raises no ValueChangedEvent.
                        if (!focusState.hasFocus && valueChanged.value) {
                            val value = textState.value.trim()
                            // Partial input such as "-" or "-." parses to null and is reported as
                            // no value.
                            val updatedValue = textToValue(value)
                            onValueChanged(
                                AttributeEditorUiEvent.ValueChangedEvent(
                                    columnName = displayItem.attributeColumnName,
                                    value = updatedValue,
                                ),
                            )
                            valueChanged.value = false
                        }
                    }
            },
        trailingIcon = {
            displayItem.fieldUnit?.let {
                Box(
                    modifier =
                        Modifier
                            .background(ModusTheme.colors.tertiary)
                            .fillMaxHeight()
                            .width(50.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    ModusText(
                        text = it,
                        style = ModusTheme.typography.body2.copy(fontWeight = FontWeight.Bold),
                        modifier = Modifier.align(Alignment.Center).padding(end = 5.dp),
                        color = ModusTheme.colors.onSurface,
                    )
                }
            }
        },
        maxLines = 3,
        isError = (errorState.value && !saveEvent),
        isWarning = warningState.value,
        keyboardOptions =
            KeyboardOptions(
                keyboardType = if (isIphone) KeyboardType.Text else KeyboardType.Decimal,
                imeAction = ImeAction.Done,
            ),
        keyboardActions =
            KeyboardActions(
                onDone = {
                    // Hide the keyboard when the "Done" button is pressed
                    keyboardController?.hide()
                },
            ),
    )
}

private fun textToValue(text: String): Double? = if (text.isBlank()) null else text.trim().toDoubleOrNull()

/**
 * A null value becomes an empty field. Without decimalsToDisplay the value goes through
 * StringUtils.toString. With it, for example 2, the value is rounded with roundToDecimals(2) and
 * then formatted with toString(2, 2).
 */
private fun valueToText(
    value: Double?,
    decimalsToDisplay: Int? = null,
): String {
    if (value == null) {
        return ""
    }
    return if (decimalsToDisplay == null) {
        StringUtils.toString(value)
    } else {
        value.roundToDecimals(decimalsToDisplay).toString(decimalsToDisplay, decimalsToDisplay)
    }
}

/**
 * Shows the formatted value with the unit as a suffix, and turns a tap on the attachment icon into
 * a ViewAttachmentClickEvent carrying the column name and the attribute definition id.
 */
@Composable
fun ReadOnlyViewComposable(
    displayItem: TypeViewDoubleDisplayItem,
    attributeDefinitionId: String,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        label = displayItem.label,
        value = valueToText(displayItem.value, displayItem.decimalsToDisplay),
        attributeAttachmentCount = displayItem.attachmentCount,
        suffix = displayItem.fieldUnit,
        onAttachmentPhotoPresentIconClick =
            {
                onUiEvent(
                    AttributeEditorUiEvent.ViewAttachmentClickEvent(
                        columnName = displayItem.attributeColumnName,
                        attributeDefinitionId = attributeDefinitionId,
                    ),
                )
            },
    )
}
