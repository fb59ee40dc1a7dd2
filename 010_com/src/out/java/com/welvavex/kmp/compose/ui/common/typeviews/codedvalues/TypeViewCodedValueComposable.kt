package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.toCodedValueDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.CoroutineScope

// Scope and display item shared with the nested coded-value composables.
private val LocalScopeProvider = compositionLocalOf<CoroutineScope> { error("CoroutineScope Not Found!") }
private val DisplayItemProvider =
    compositionLocalOf<TypeViewCodedValueDisplayItem> { error("TypeViewCodedValueDisplayItem Not Found!") }

@Composable
fun TypeViewCodedValueComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    val displayItem: TypeViewCodedValueDisplayItem = attributeUiState.toCodedValueDisplayItem()
    val focusRequester = remember { FocusRequester() }
    // Error and warning styling is suppressed in the read-only view, even when the display item
    // flags them.
    val errorState = displayItem.showError && displayItem.isReadOnlyView().not()
    val warningState = displayItem.showWarning && displayItem.isReadOnlyView().not()
    val scope = rememberCoroutineScope()
    // Saveable, so an open picker stays open across activity or process recreation.
    val dropdownVisible = rememberSaveable { mutableStateOf(false) }

    CompositionLocalProvider(
        DisplayItemProvider provides displayItem,
        LocalScopeProvider provides scope,
    ) {
        Box(
            contentAlignment = Alignment.Center,
        ) {
            // The dialog is drawn after the template inside a centered Box, so it is composed on
            // top of the controls.
            ControlsTemplate(
                accessibilityText = displayItem.optionalAttributeData.primaryLabelText,
                errorState = errorState,
                displayItem = displayItem,
                content = {
                    ChoiceView(
                        focusRequester = focusRequester,
                        onValueChanged = onValueChanged,
                    )
                },
                labelContent = {
                    LabelComposable(
                        focusRequester = focusRequester,
                        onFocusClicked = {
                            dropdownVisible.value = true
                            onUiEvent.invoke(AttributeEditorUiEvent.StartEditEvent)
                        },
                        optionalAttributeData = displayItem.optionalAttributeData,
                        errorState = errorState,
                        warningState = warningState,
                        showMask = attributeUiState.showReadOnlyMask == true,
                        readOnly = attributeUiState.readOnly == true,
                        isRequired = attributeUiState.isRequiredDeferMode,
                    )
                },
                messages = {
                    displayItem.let {
                        MessageComposable(
                            errorState = errorState,
                            errorText = it.errorMessage ?: "",
                            supportText = it.supportText,
                            warningText = it.warnMessage ?: "",
                            warningState = warningState,
                        )
                    }
                },
            )
            // Opened only from the label's focus click, and closed only by the dialog's cancel
            // callback.
            if (dropdownVisible.value) {
                PickerDialog(
                    title = displayItem.optionalAttributeData.labelText,
                    value = attributeUiState.value,
                    dismiss = { dropdownVisible.value = false },
                    pickerDialogMode = displayItem.pickerDialogMode,
                    onUiEvent = onUiEvent,
                    onValueChanged = onValueChanged,
                )
            }
        }
    }
}

@Composable
private fun ReadOnlyText(displayText: String) {
    // The test tag lets UI tests locate the read-only value text.
    val modifier =
        Modifier
            .padding(vertical = 5.dp)
            .kmpTestTag(
                "typeViewCodedValueText",
            )
    Text(
        text = displayText,
        modifier = modifier,
        color = ModusTheme.colors.onSurface,
        textAlign = TextAlign.Start,
        style = ModusTheme.typography.body2,
    )
}

/**
 * Items are matched by toString(), so a stored Int 3 and a String "3" count as the same option. A
 * null or empty item list always yields "".
 */
private fun getDisplayText(displayItem: TypeViewCodedValueDisplayItem): String {
    val text =
        when {
            // Multi-select text keeps the order of dropdownItems, not the order of selection. For
            // example, items 1→"A", 2→"B", 3→"C" with value listOf("3", "1") give "A, C".
            displayItem.dropdownItems.isNullOrEmpty().not() && displayItem.isMultiSelect() -> {
                val selectedIds =
                    displayItem.value as? Collection<*> ?: return ""
                displayItem.dropdownItems
                    .filter { dropdownItem ->
                        selectedIds.firstOrNull { dropdownItem.value?.toString() == it?.toString() } != null
                    }.joinToString(", ") { multiSelectedItem ->
                        multiSelectedItem.displayValue
                    }
            }

            // The "please select" placeholder is filtered out so that a read-only view never shows
            // it as the chosen value.
            displayItem.isReadOnlyView() -> {
                displayItem.dropdownItems
                    ?.filter { it.displayValue != text(resource = SharedRes.strings.please_select) }
                    ?.firstOrNull { it.value?.toString() == displayItem.value?.toString() }
                    ?.displayValue ?: ""
            }

            else -> {
                displayItem.dropdownItems
                    ?.firstOrNull { it.value?.toString() == displayItem.value?.toString() }
                    ?.displayValue ?: ""
            }
        }
    return text
}

@Composable
private fun RowScope.ChoiceView(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    // Supplied by the provider in TypeViewCodedValueComposable, not passed as a parameter.
    val displayItem =
        DisplayItemProvider.current
    // Multi-select attributes get checkboxes, and all others get radio buttons.
    if (displayItem.isMultiSelect()) {
        CheckBoxGroup(
            focusRequester = focusRequester,
            onValueChanged = onValueChanged,
        )
    } else {
        RadioButtonsGroup(
            focusRequester = focusRequester,
            onValueChanged = onValueChanged,
        )
    }
}

@Composable
private fun PickerDialog(
    title: String,
    value: Any?,
    dismiss: () -> Unit,
    pickerDialogMode: PickerDialogMode,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    // CurrentAttribute uses the inline dialog, which also forwards UI events. FullScreen forwards
    // only value changes.
    when (pickerDialogMode) {
        PickerDialogMode.CurrentAttribute -> {
            PickerDialogComposable(
                title = title,
                value = value,
                cancel = { dismiss.invoke() },
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
            )
        }

        PickerDialogMode.FullScreen -> {
            FullPickerScreenComposable(
                title = title,
                value = value,
                cancel = { dismiss.invoke() },
                onValueChanged = onValueChanged,
            )
        }

        // Nothing is drawn in this mode.
        PickerDialogMode.Undesired -> {
            // do nothing
        }
    }
}
