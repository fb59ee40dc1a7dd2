/*
 * Renders one form field for a decimal number attribute, as either a read-only display or an
 * editable outlined text field. TypeViewDoubleComposable builds a display item from the attribute
 * state, owns the focus and error state, and hands them to EditViewComposable, which filters each
 * keystroke against a decimal pattern and a length limit. Edits are reported in two stages: a
 * ValueChangingEvent for every accepted keystroke, and a ValueChangedEvent with the parsed Double
 * once the field is unfocused or loses focus after an edit. textToValue turns text into a nullable
 * Double, and ReadOnlyViewComposable shows the stored value with an attachment action.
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
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.getFieldSpecificAttachmentsCount
import com.welvavex.kmp.util.StringUtils

import unnamed.PLATFORM_NAME
import unnamed.PlatformName

/**
 * Lays out the field's optional category bar, instructions, label, description, editor, attachment
 * icons, fill button and error text, and tints the whole field with the error container colour
 * while errorState is true.
 */
@Composable
fun TypeViewDoubleComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    val displayItem = createTypeDoubleDisplayItem(attributeUiState = attributeUiState)
    val focusManager = LocalFocusManager.current
    val hasFocus = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // The error flag is hidden in read-only mode and cleared by the editor once text is entered;
    // the effect below re-applies the display item's flag whenever a new display item arrives, so
    // a fresh validation result wins over that local clearing.
    val errorState = remember { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }
    LaunchedEffect(displayItem) {
        errorState.value = displayItem.showError && !displayItem.isReadOnlyView
    }
    // A null or empty colour string gives no category bar; any other string is converted through
    // getColorInt.
    val categoryColor = displayItem.categoryColor?.takeIf {
        it.isNotEmpty()
    }?.let {
        Color(color = getColorInt(colorStr = it))
    }

    Column(
        modifier = Modifier
            .background(
                color = if (errorState.value) {
                    ModusTheme.colors.errorContainer
                } else {
                    backgroundColor
                },
            )
            .padding(horizontal = 16.dp),
    ) {
        // Minimum intrinsic height gives the row a bounded height equal to its content, so
        // children that fill the row's height match the content column beside them.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
        ) {
            categoryColor?.let {
                TextInputCommonComposable.CategoryColorBar(
                    categoryColor = it,
                )
            }
            Column {
                Instructions(
                    instructions = displayItem.instructions,
                    testTag = "typeViewDoubleInstructions",
                )
                if (displayItem.isReadOnlyView) {
                    ReadOnlyViewComposable(
                        displayItem = displayItem,
                        attributeDefinitionId = attributeUiState.attributeDefinitionId.orEmpty(),
                        onUiEvent = onUiEvent,
                    )
                } else {
                    // Tapping the label moves focus into the text field through the focusRequester
                    // it shares with EditViewComposable; isEditable is always true in this branch.
                    FieldLabel(
                        label = displayItem.label,
                        testTag = "typeViewDoubleLabel",
                        isMandatory = displayItem.mandatory,
                        isEditable = !displayItem.isReadOnlyView,
                        onRequestFocus = {
                            focusRequester.requestFocus()
                        },
                    )
                    // The description is shown only when it is not blank and differs from the
                    // label ignoring case, so a description that just repeats the label is not
                    // shown twice.
                    if (!StringUtils.getStringOrDefault(displayItem.description).isBlank() &&
                        StringUtils.compareIgnoreCase(displayItem.description, displayItem.label) != 0
                    ) {
                        ModusText(
                            text = displayItem.description.orEmpty(),
                            modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
                            color = ModusTheme.colors.onSurface,
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(
                            modifier = Modifier.weight(1f),
                        ) {
                            EditViewComposable(
                                hasFocus = hasFocus,
                                focusRequester = focusRequester,
                                displayItem = displayItem,
                                onUiEvent = onUiEvent,
                                onValueChanged = onValueChanged,
                                errorState = errorState,
                            )
                        }
                        // The attachment count comes from the field-specific attachments, not from
                        // the record-level attachmentCount used in read-only mode.
                        val fieldSpecificAttachmentsCount =
                            getFieldSpecificAttachmentsCount(displayItem.fieldSpecificAttachments)
                        FieldTypeAttachmentIcons(
                            fieldSpecificAttachmentsCount = fieldSpecificAttachmentsCount,
                            attributeColumnName = displayItem.attributeColumnName,
                            attributeDefinitionId = attributeUiState.attributeDefinitionId.orEmpty(),
                            onUiEvent = onUiEvent,
                        )
                    }
                }
                // Focus is cleared before the calculate event is sent, so the text field's
                // focus-loss handler can report any pending edit.
                if (!displayItem.isReadOnlyView && displayItem.showFillButton) {
                    TextInputCommonComposable.CalculateOrFillButtonComposable(
                        onClick = {
                            focusManager.clearFocus()
                            onUiEvent(
                                AttributeEditorUiEvent.CalculateAndFillButtonClickEvent(
                                    attributeColumnName = displayItem.attributeColumnName,
                                ),
                            )
                        },
                    )
                }
            }
        }
        // The error text sits below the row and is shown only while errorState is true.
        FieldErrorText(
            displayItem.errorText,
            "typeViewDoubleErrorText",
            errorState.value,
        )
    }
}

/**
 * Keeps the typed text locally and passes the parsed value out only through the events described
 * above. hasFocus and errorState are owned by the caller and shared with it.
 */
@Composable
fun EditViewComposable(
    hasFocus: MutableState<Boolean>,
    focusRequester: FocusRequester,
    displayItem: TypeViewDoubleDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    errorState: MutableState<Boolean>,
) {
    // An iOS phone gets the plain text keyboard instead of the decimal one; the pattern check
    // below still rejects any non-numeric character typed there.
    val isIphone = deviceType() == DeviceType.PHONE && PLATFORM_NAME == PlatformName.IOS
    val keyboardController = LocalSoftwareKeyboardController.current
    /**
     * Stores the state of the text field value when the value is changed
     * on user key press.
     */
    val valueChanged = remember { mutableStateOf(false) }
    /**
     * Stores the state of the text field value.
     */
    val textState = remember {
        // A null value starts as empty text.
        mutableStateOf(displayItem.value?.let { StringUtils.toString(it) } ?: "")
    }
    // When a new display item arrives, the text is reset to its value, which replaces any text
    // being typed at that moment.
    LaunchedEffect(displayItem) {
        textState.value = displayItem.value?.let { StringUtils.toString(it) } ?: ""
    }
    // An optional leading minus, digits, at most one dot, then digits. The whole string must
    // match, so "-", "." and "-.5" pass, while "1.2.3", "1e5" and "+3" are rejected.
    val doubleRegexPattern = remember { "-?\\d*[.]?\\d*".toRegex() }

    ModusOutlineTextField(
        value = textState.value.trim(),
        onValueChange = {
            if (it.isEmpty() || it.matches(doubleRegexPattern)) {
                // The limit counts every character, including the minus and the dot. With
                // contentLength 4, "12.5" is accepted but "-12.5" is not. A rejected edit leaves
                // textState unchanged, so the field keeps its old text.
                if (it.length <= displayItem.contentLength) {
                    valueChanged.value = true
                    textState.value = it
                    // Only non-empty text clears the error; emptying the field does not bring it
                    // back.
                    if (textState.value.isNotEmpty()) {
                        errorState.value = false
                    }
                    onUiEvent(
                        AttributeEditorUiEvent.ValueChangingEvent(
                            attributeColumnName = displayItem.attributeColumnName,
                        ),
                    )
                    // A change that arrives while the field is unfocused is reported at once and
                    // the pending flag is reset. While focused, the report waits for focus loss.
                    if (!hasFocus.value) {
                        onValueChanged(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                attributeColumnName = displayItem.attributeColumnName,
                                value = textToValue(text = textState.value),
                            ),
                        )
                        valueChanged.value = false
                    }
                }
            }
        },
        modifier =
            Modifier
                .fillMaxWidth()
                .kmpTestTag("typeViewDoubleTextField").then(
                    if (displayItem.isReadOnlyView) {
                        Modifier
                    } else {
                        Modifier.focusRequester(focusRequester = focusRequester)
                            .onFocusChanged {
                                // hasFocus is updated before anything else, so later onValueChange
                                // calls see the current focus.
                                hasFocus.value = it.hasFocus
                                // Report the value only when the focus is lost and the value has changed.
                                if (!it.hasFocus && valueChanged.value) {
                                    onValueChanged(
                                        AttributeEditorUiEvent.ValueChangedEvent(
                                            attributeColumnName = displayItem.attributeColumnName,
                                            value = textToValue(text = textState.value.trim()),
                                        ),
                                    )
                                    // Resetting the flag stops a later focus loss with no new
                                    // edits from reporting the same value twice.
                                    valueChanged.value = false
                                }
                            }
                    },
                ),
        keyboardOptions =
            KeyboardOptions(
                keyboardType =
                    if (isIphone) {
                        KeyboardType.Text
                    } else {
                        KeyboardType.Decimal
                    },
                imeAction = ImeAction.Done,
            ),
        maxLines = 3,
        keyboardActions =
            KeyboardActions(
                onDone = {
                    keyboardController?.hide()
                },
            ),
        trailingIcon = {
            displayItem.fieldUnit?.let {
                // When fieldUnit is non-null, the unit appears in a 50 dp wide block with the
                // tertiary colour that fills the height of the trailing slot.
                Box(
                    modifier =
                        Modifier
                            .background(color = ModusTheme.colors.tertiary)
                            .fillMaxHeight()
                            .width(50.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    ModusText(
                        modifier = Modifier.align(Alignment.Center).padding(end = 5.dp),
                        text = it,
                        style =
                            ModusTheme.typography.body2.copy(
                                fontWeight = FontWeight.Bold,
                            ),
                        color = ModusTheme.colors.onSurface,
                    )
                }
            }
        },
    )
}

private fun textToValue(text: String): Double? {
    return if (text.isBlank()) {
        null
    } else {
        text.trim().toDoubleOrNull()
    }
}

/**
 * Shows the value with Kotlin's Double.toString, so 3.0 appears as "3.0" and a null value as empty
 * text. Tapping the attachment icon sends ViewAttachmentClickEvent with the column name and
 * definition id.
 */
@Composable
fun ReadOnlyViewComposable(
    displayItem: TypeViewDoubleDisplayItem,
    attributeDefinitionId: String,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        label = displayItem.label,
        text = displayItem.value?.toString() ?: "",
        attachmentCount = displayItem.attachmentCount,
        onAttachmentIconClick = {
            onUiEvent(
                AttributeEditorUiEvent.ViewAttachmentClickEvent(
                    attributeColumnName = displayItem.attributeColumnName,
                    attributeDefinitionId = attributeDefinitionId,
                ),
            )
        },
    )
}
