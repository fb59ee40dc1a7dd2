/*
 * Renders one boolean attribute as a column holding instructions, a label, an optional
 * description, either radio buttons or read-only text, attachment icons and error text.
 * TypeViewBooleanComposable builds a display item from the attribute state and publishes it, along
 * with a coroutine scope, through composition locals. ReadOnlyText and RadioButtonsGroup read that
 * display item from DisplayItemProvider, so they only work inside that provider. A radio click
 * moves focus to the shared FocusRequester, sends a ValueChangedEvent and clears the local error
 * flag, which controls both the background tint and the error text.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.boolean_

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.FieldTypeAttachmentIcons
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.getFieldSpecificAttachmentsCount
import com.welvavex.kmp.util.StringUtils.Companion.compareIgnoreCase
import com.welvavex.kmp.util.StringUtils.Companion.getStringOrDefault

import kotlinx.coroutines.CoroutineScope

@Composable
fun TypeViewBooleanComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (event: AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background
) {
    // Prepare Provider Values
    val typeViewBooleanDisplayItem = createTypeBooleanDisplayItem(attributeUiState)
    val modifier: Modifier = Modifier
    val requester = remember { FocusRequester() }
    // The flag is remembered without keys, so its start value comes from the first composition
    // only; later changes to showError in attributeUiState do not reset it, and the only thing
    // that changes it afterwards is the selection callback below.
    val errorState = remember { mutableStateOf(typeViewBooleanDisplayItem.showError && !typeViewBooleanDisplayItem.isReadOnlyView) }
    // The scope follows the lifetime of this composition and is handed down through
    // LocalScopeProvider.
    val scope = rememberCoroutineScope()
    CompositionLocalProvider(
        DisplayItemProvider provides typeViewBooleanDisplayItem,
        LocalScopeProvider provides scope
    ) {
        // The background switches to errorContainer while errorState is true; focusRequester plus
        // focusable let the label tap and the radio clicks move focus onto this column.
        Column(
            modifier = modifier
                .background(if (errorState.value) ModusTheme.colors.errorContainer else backgroundColor)
                .padding(start = 16.dp)
                .focusRequester(requester)
                .focusable()
                .kmpTestTag(
                    key = "typeViewBooleanContainer"
                )
        ) {
            Instructions(typeViewBooleanDisplayItem.instructions, testTag = "typeViewBooleanInstruction")
            // The flag before the lambda is true only for an editable field, and the lambda sends
            // focus to this column's requester.
            FieldLabel(typeViewBooleanDisplayItem.label,
                "typeViewBooleanLabel",
                typeViewBooleanDisplayItem.mandatory,
                !typeViewBooleanDisplayItem.isReadOnlyView, {
                    requester.requestFocus()
                })
            // The description appears only when it is not blank and compareIgnoreCase reports that
            // it differs from the label, so text that repeats the label is not shown twice.
            if (typeViewBooleanDisplayItem.description.getStringOrDefault()
                    .isNotBlank() && typeViewBooleanDisplayItem.description.compareIgnoreCase(
                    typeViewBooleanDisplayItem.label
                ) != 0
            ) {
                ModusText(
                    text = typeViewBooleanDisplayItem.description ?: "",
                    color = ModusTheme.colors.onSurface,
                    modifier = Modifier.padding(vertical = 4.dp))
            }
            Row(modifier = Modifier
                .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                // Read-only mode shows the chosen item's name in place of the radio buttons and
                // leaves out the attachment icons.
                if(typeViewBooleanDisplayItem.isReadOnlyView){
                    ReadOnlyText()
                } else {
                    // The event is passed on first and then the error is cleared, so any selection
                    // hides the error tint and text, whatever the new value.
                    RadioButtonsGroup(requester) {
                        onValueChanged(it)
                        errorState.value = false
                    }
                    FieldTypeAttachmentIcons(
                        fieldSpecificAttachmentsCount = getFieldSpecificAttachmentsCount(
                            typeViewBooleanDisplayItem.fieldSpecificAttachments
                        ),
                        attributeColumnName = typeViewBooleanDisplayItem.attributeColumnName,
                        attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "") {
                        onUiEvent(it)
                    }
                }
            }
            // Visibility comes from the local errorState, not straight from the display item, so
            // the error stays hidden once a selection has cleared it.
            FieldErrorText(
                errorMessage = typeViewBooleanDisplayItem.errorText,
                testTag = "booleanFieldErrorText",
                showError = errorState.value
            )
        }
    }
}

@Composable
private fun ReadOnlyText() {
    val data = DisplayItemProvider.current
    // The first dropdown item whose value, as a string, equals data.value gives the name; with no
    // match or no dropdown items the text is empty.
    val selectedName = data.dropdownItems?.find { it.value.toString() == data.value }?.displayValue ?: ""
    Text(text = selectedName,
        color = ModusTheme.colors.onSurface,
        modifier = Modifier
            .padding(vertical = 4.dp)
            .kmpTestTag(
                key = "typeViewBooleanText"
            ),
        textAlign = TextAlign.Start,
        style = ModusTheme.typography.body1)

}

@Composable
private fun RowScope.RadioButtonsGroup(
    focusRequester: FocusRequester,
    onValueChangedEvent: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val data = DisplayItemProvider.current
    Column(
        modifier = Modifier.fillMaxWidth().weight(1f).selectableGroup().kmpTestTag(key = "typeViewBooleanChoiceContainer") ) {
        data.dropdownItems?.forEach { item: CustomFieldDropdownItem ->
            key(item.value) {
                val clickHandler = remember(focusRequester, item, onValueChangedEvent) {
                    {
                        focusRequester.requestFocus()
                        onValueChangedEvent(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                columnName = item.columnName,
                                value = if (!item.isChecked) item.value else null,
                            )
                        )

                    }
                }
                ModusRadioButton(
                    selected = item.value.toString() == data.value.toString(),
                    onClick = clickHandler,
                    labelText = item.displayValue,
                    modifier = Modifier.fillMaxWidth()
                        .focusable()
                        .kmpTestTag(
                            key="typeViewBooleanChoice_${item.displayValue}"
                        ))

            }
        }
    }
}

// Local Composition Providers
private val DisplayItemProvider = compositionLocalOf<TypeViewBooleanDisplayItem> { error("TypeViewBooleanState Not Found!") }
/**
 * Like DisplayItemProvider, this local throws if it is read without a provider;
 * TypeViewBooleanComposable supplies the value.
 */
private val LocalScopeProvider = compositionLocalOf<CoroutineScope> {
    error("CoroutineScope Not Found!")
}
