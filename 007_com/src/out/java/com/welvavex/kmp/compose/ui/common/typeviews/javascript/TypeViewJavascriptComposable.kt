/*
 * Renders one editable or read-only attribute field whose value can be sent to a JavaScript
 * trigger, along with its instructions, label, description, error and warning text.
 * TypeViewJavascriptComposable builds a display item from the attribute state and keeps error and
 * warning flags in remembered state. It passes those flags to EditViewComposable, which holds the
 * typed text locally and reports it upward through onValueChanged. All user actions leave as
 * AttributeEditorUiEvent values through onUiEvent or onValueChanged. The parent's focus requester
 * and error and warning states are shared with the text field, so both composables read and write
 * the same objects.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.javascript

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.FieldWarningText
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.script.models.ScriptData
import com.welvavex.kmp.util.StringUtils

/**
 * Chooses between a read-only view and an edit view based on isReadOnlyView, and shows a trigger
 * button and an optional fill button below the edit field. The display item is rebuilt on every
 * recomposition from attributeUiState. The remembered error and warning states start from it and
 * are updated again whenever it changes.
 */
@Composable
fun TypeViewJavascriptComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,

    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    //Get all data required to display the composable
    val typeViewJavaScriptDisplayItem =
        createTypeViewJavaScriptDisplayItem(attributeUiState = attributeUiState)

    // Used by the trigger and fill buttons to clear focus before they send their events, so the
    // text field's focus-loss handler runs first.
    val focusManager: FocusManager = LocalFocusManager.current
    val parentContainerFocusRequester = remember { FocusRequester() }
    val parentContainerHasFocus = remember { mutableStateOf(false) }
    val hasFocus = remember { mutableStateOf(false) }
    // Shared with FieldLabel and the text field, so tapping the label moves focus into the input.
    val focusRequester = remember { FocusRequester() }
    //This is the error state of the field
    val showError = remember {
        // An error is never shown in read-only mode, even if the display item reports one.
        mutableStateOf(typeViewJavaScriptDisplayItem.showError && !typeViewJavaScriptDisplayItem.isReadOnlyView)
    }
    //This is the warning state of the field
    val showWarning = remember {
        mutableStateOf(typeViewJavaScriptDisplayItem.showWarning && !typeViewJavaScriptDisplayItem.isReadOnlyView)
    }

    // remember only runs once, so this effect syncs both flags again whenever a display item
    // unequal to the previous one arrives. This brings in validation results that come from
    // outside after edits.
    LaunchedEffect(key1 = typeViewJavaScriptDisplayItem) {
        showError.value =
            typeViewJavaScriptDisplayItem.showError && !typeViewJavaScriptDisplayItem.isReadOnlyView
        showWarning.value =
            typeViewJavaScriptDisplayItem.showWarning && !typeViewJavaScriptDisplayItem.isReadOnlyView
    }


    Column(
        modifier = Modifier
            .background(
                color = ModusTheme.colors.let {
                    // Only the container colour changes after a save event, while the text field's
                    // own error outline is shown only when saveEvent is false. So a field with an
                    // error shows the outline before saving and the errorContainer background
                    // after saving.
                    if (showError.value && attributeUiState.saveEvent)
                        it.errorContainer
                    else
                        backgroundColor
                }
            )
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Instructions(
                    typeViewJavaScriptDisplayItem.instructions,
                    "typeViewJavascriptInstructions"
                )
                // The read-only branch shows the label, value and attachment count. A missing
                // attributeDefinitionId is sent as an empty string in the attachment event.
                if (typeViewJavaScriptDisplayItem.isReadOnlyView) {
                    TextInputCommonComposable.TextInputReadOnlyViewComposable(
                        typeViewJavaScriptDisplayItem.label,
                        typeViewJavaScriptDisplayItem.value,
                        typeViewJavaScriptDisplayItem.attachmentCount,
                        onViewAttachmentClick = {
                            onUiEvent(
                                AttributeEditorUiEvent.ViewAttachmentClickEvent(
                                    typeViewJavaScriptDisplayItem.attributeColumnName,
                                    attributeUiState.attributeDefinitionId ?: ""
                                )
                            )
                        })
                } else {
                    // The trailing lambda runs when the label is tapped and requests focus on the
                    // text field through the shared requester.
                    FieldLabel(
                        typeViewJavaScriptDisplayItem.label,
                        "typeViewJavascriptLabel",
                        typeViewJavaScriptDisplayItem.mandatory,
                        !typeViewJavaScriptDisplayItem.isReadOnlyView,
                    ) { focusRequester.requestFocus() }
                    // Show the description only when it differs from the label
                    if (!StringUtils.getStringOrDefault(typeViewJavaScriptDisplayItem.description)
                            .isBlank()
                        && StringUtils.compareIgnoreCase(
                            typeViewJavaScriptDisplayItem.description,
                            typeViewJavaScriptDisplayItem.label
                        ) != 0
                    ) {
                        // The null fallback is only defensive, because this branch runs only when
                        // the description is not blank.
                        ModusText(
                            typeViewJavaScriptDisplayItem.description ?: "",
                            modifier = Modifier.padding(vertical = 4.dp),
                            color = ModusTheme.colors.onSurface
                        )
                    }
                    // Receives the parent's mutable error and warning states, so edits in the
                    // field can clear or restore the messages drawn below.
                    EditViewComposable(
                        hasFocus = hasFocus,
                        focusRequester = focusRequester,
                        displayItem = typeViewJavaScriptDisplayItem,
                        onUiEvent = onUiEvent,
                        onValueChanged = onValueChanged,
                        errorState = showError,
                        warningState = showWarning,
                        saveEvent = attributeUiState.saveEvent,
                    )
                    val showJsButton = !typeViewJavaScriptDisplayItem.isReadOnlyView
                    if (showJsButton) {
                        Row(
                            modifier = Modifier
                                .wrapContentWidth()
                                .padding(end = 4.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The button text uses the description, or the label when the
                            // description is null. When clicked, it first sends a
                            // ValueChangedEvent and then a ScriptTriggerButtonClickEvent with the
                            // JavascriptAttribute trigger and the isCreate flag. The sent value is
                            // displayItem.value from the last composition, not the text still
                            // being edited in the field.
                            ModusButton(
                                text = typeViewJavaScriptDisplayItem.description
                                    ?: typeViewJavaScriptDisplayItem.label,
                                modifier = Modifier.kmpTestTag("typeViewJavascriptButton")
                                    .defaultMinSize(minWidth = 64.dp),
                                null,
                                onClick = {
                                    focusManager.clearFocus()
                                    onValueChanged(
                                        AttributeEditorUiEvent.ValueChangedEvent(
                                            typeViewJavaScriptDisplayItem.attributeColumnName,
                                            typeViewJavaScriptDisplayItem.value.trim()
                                        )
                                    )
                                    onUiEvent(
                                        AttributeEditorUiEvent.ScriptTriggerButtonClickEvent(
                                            typeViewJavaScriptDisplayItem.attributeColumnName,
                                            ScriptData.Trigger.JavascriptAttribute,
                                            attributeUiState.isCreate
                                        )
                                    )
                                }
                            )
                            // The spinner sits beside the trigger button while the display item
                            // reports that a script run is in progress.
                            if (typeViewJavaScriptDisplayItem.showProgressLoader) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(30.dp).padding(8.dp)
                                )
                            }
                        }
                    }

                }
                // Shown only for editable fields with showFillButton set. Focus is cleared before
                // the event so that a pending edit is reported before the fill request.
                if (!typeViewJavaScriptDisplayItem.isReadOnlyView && typeViewJavaScriptDisplayItem.showFillButton) {
                    TextInputCommonComposable.CalculateOrFillButtonComposable(onCalculateAndFillButtonClick = {
                        focusManager.clearFocus()
                        onUiEvent(
                            AttributeEditorUiEvent.CalculateAndFillButtonClickEvent(
                                typeViewJavaScriptDisplayItem.attributeColumnName
                            )
                        )
                    })
                }
            }
        }

        // Called every time, with visibility controlled by the third argument, so the error slot
        // follows showError.
        FieldErrorText(
            typeViewJavaScriptDisplayItem.errorText,
            "typeViewJavascriptErrorText",
            showError.value
        )
        // Errors take priority: the warning text is not even composed while an error is shown.
        if (!showError.value) {
            FieldWarningText(
                typeViewJavaScriptDisplayItem.warningText,
                "typeViewJavascriptWarningText",
                showWarning.value
            )
        }
    }
}

/**
 * Keeps the typed text in local state and reports it upward in two ways. Each accepted keystroke
 * sends a ValueChangingEvent. The trimmed value is sent in a ValueChangedEvent when focus is lost
 * after an edit, or right away if the change arrives while the field has no focus. The caller's
 * error and warning states are cleared while typing and restored from the display item after the
 * value is sent.
 */
@Composable
fun EditViewComposable(
    hasFocus: MutableState<Boolean>,
    focusRequester: FocusRequester,
    displayItem: TypeViewJavascriptDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    errorState: MutableState<Boolean>,
    warningState: MutableState<Boolean>,
    saveEvent: Boolean,
) {


    //Set the keyboard controller
    val keyboardController = LocalSoftwareKeyboardController.current
    // A var, because focus handling is added below only for editable fields.
    var modifier = Modifier.fillMaxWidth().kmpTestTag("typeViewStringTextField")
    // Set by any accepted edit and reset once the value has been sent, so leaving the field
    // without typing sends nothing.
    val valueChanged = remember { mutableStateOf(false) }
    // Seeded once from the display item. Without the effect below, later changes to the value from
    // outside would never reach the field.
    val typeViewTextStateVal = remember { mutableStateOf(displayItem.value) }
    // When a new display item arrives, it replaces the local text, including any text typed but
    // not yet sent.
    LaunchedEffect(displayItem) {
        typeViewTextStateVal.value = displayItem.value
    }

    if (!displayItem.isReadOnlyView) {
        modifier = modifier
            .focusRequester(focusRequester)
            .onFocusChanged {
                hasFocus.value = it.hasFocus
                // Sends the value only when focus is lost and there is an unsent edit. Error and
                // warning are then restored from the display item captured in this composition,
                // which may still hold the validation from before the edit.
                if (!it.hasFocus && valueChanged.value) {
                    onValueChanged(
                        AttributeEditorUiEvent.ValueChangedEvent(
                            displayItem.attributeColumnName,
                            typeViewTextStateVal.value.trim()
                        )
                    )
                    valueChanged.value = false
                    errorState.value =
                        displayItem.showError && !displayItem.isReadOnlyView
                    warningState.value =
                        displayItem.showWarning && !displayItem.isReadOnlyView
                }
            }
    }
    // Set the Modus OutlinedTextField
    ModusOutlineTextField(
        value = typeViewTextStateVal.value,
        onValueChange = { value: String ->
            if (value.length <= displayItem.contentLength) {
                // Reached only when the new text fits contentLength. With contentLength 5, a sixth
                // character, or a paste that goes past 5, is rejected as a whole and the field
                // keeps its old text.
                valueChanged.value = true
                typeViewTextStateVal.value = value
                // Messages are hidden while the user types and come back only after the value is
                // sent and the flags are restored.
                errorState.value = false
                warningState.value = false
                // Sends only the column name, telling listeners that an edit is in progress
                // without sending the text.
                onUiEvent(
                    AttributeEditorUiEvent
                        .ValueChangingEvent(columnName = displayItem.attributeColumnName)
                )
                // A change that arrives while the field has no focus would never get a focus-loss
                // event to send it, so it is sent right away.
                if (!hasFocus.value) {
                    onValueChanged(
                        AttributeEditorUiEvent.ValueChangedEvent(
                            displayItem.attributeColumnName,
                            typeViewTextStateVal.value.trim()
                        )
                    )
                    // Cleared so that a later focus loss does not send the same value a second
                    // time.
                    valueChanged.value = false
                }
            }
        },
        modifier = modifier,
        isError = errorState.value && !saveEvent,
        isWarning = warningState.value,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                keyboardController?.hide()
            }
        )
    )
}
