/*
 * Renders one coded-value attribute field in the editor, and draws nothing unless the state
 * carries a TypeViewCodedValueDisplayItem. One remembered boolean records whether a dropdown or
 * choice list is open. It is shared by the three popup-style controls, and only one of them is
 * composed at a time. Every selection goes out as a ValueChangedEvent keyed by the item's
 * attributeColumnName, while attachment icon events are passed through onUiEvent unchanged. Error
 * text takes priority over warning text and also tints the whole column's background.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.FieldTypeAttachmentIcons
import com.welvavex.kmp.compose.ui.common.typeviews.FieldWarningText
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.getFieldSpecificAttachmentsCount
import com.welvavex.kmp.util.StringUtils

// Lays out a coded-value field: instructions, label, description, the choice control
// for the current mode, attachment icons, and error and warning text.
@Composable
fun TypeViewCodedValueComposable(
    attributeUiState: AttributeUiState,
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    // A state holding any other display item type yields an empty composition: no label, control
    // or error text.
    val displayItem = attributeUiState.displayItem as? TypeViewCodedValueDisplayItem ?: return

    // remember keeps the open/closed flag across recompositions; without it the popup would close
    // whenever the field recomposes.
    val dropdownVisible = remember { mutableStateOf(false) }
    val errorState = displayItem.errorText.isNotBlank()
    // Error wins over warning. With both texts non-blank, warningState is false, so only the error
    // is shown.
    val warningState = !errorState && displayItem.warningText.isNotBlank()
    Column(
        modifier = Modifier
            .background(
                when {
                    errorState -> ModusTheme.colors.errorContainer
                    else -> Color.Unspecified
                },
            )
            .padding(horizontal = 16.dp)
            .focusRequester(focusRequester)
            .kmpTestTag("typeViewCodedValueContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Instructions are drawn in every mode, including read-only, before any label logic
        // applies.
        Instructions(
            instructions = displayItem.instructions,
            testTag = "typeViewCodedValueInstructions",
        )

        // Example: a multi-select that is neither inline nor structured data gives true. The label
        // is then skipped, and read-only items still get ChoiceListView instead of plain text.
        val isExpandableChoiceListView =
            !displayItem.showDropDownItemsInline && !displayItem.isStructuredData() &&
                (displayItem.isMultiSelect() || displayItem.isSingleSelectWithConfirm())
        if (displayItem.label.isNotBlank() && !isExpandableChoiceListView) {
            FieldLabel(
                label = displayItem.label,
                testTag = "typeViewCodedValueLabel",
                mandatory = displayItem.mandatory,
                allowEditing = !displayItem.isReadOnlyView(),
            ) {
                // Tapping the label moves focus to this field's container column, which holds the
                // same focusRequester.
                focusRequester.requestFocus()
            }
        }

        // The description appears only when it is non-blank and compareIgnoreCase against the
        // label is non-zero, so a description matching the label is not printed twice.
        if (StringUtils.getStringOrDefault(displayItem.description).isNotBlank() &&
            StringUtils.compareIgnoreCase(displayItem.description, displayItem.label) != 0
        ) {
            // The null fallback only satisfies the nullable type, since the check above already
            // required non-blank text.
            ModusText(
                text = displayItem.description ?: "",
                color = ModusTheme.colors.onSurface,
                modifier = Modifier.padding(vertical = 4.dp),
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // In the plain read-only path the attachment icons are also skipped, because they sit
            // in the else branch.
            if (displayItem.isReadOnlyView() && !isExpandableChoiceListView) {
                ReadOnlyText(displayText = getDisplayText(displayItem))
            } else {
                when {
                    // Branch order matters: an inline item is shown as ChoiceView even if it is
                    // also structured data. ChoiceView receives no open/closed flag.
                    displayItem.showDropDownItemsInline -> {
                        ChoiceView(
                            onValueChanged = { event -> onValueChanged(event) },
                            focusRequester = focusRequester,
                        )
                    }

                    // Structured data uses the list with details, receiving the shared open flag
                    // and the label explicitly.
                    displayItem.isStructuredData() -> {
                        ChoiceListViewWithDetails(
                            expanded = dropdownVisible.value,
                            onShow = { dropdownVisible.value = true },
                            onDismiss = { dropdownVisible.value = false },
                            onSelect = { selectedValue ->
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        attributeColumnName = displayItem.attributeColumnName,
                                        value = selectedValue,
                                    ),
                                )
                            },
                            focusRequester = focusRequester,
                            displayItem = displayItem,
                            label = displayItem.label,
                        )
                    }

                    else -> {
                        // Only expandable items reach ChoiceListView, and this can happen while
                        // read-only (see the check above), so the read-only flag is passed down.
                        if (isExpandableChoiceListView) {
                            ChoiceListView(
                                expanded = dropdownVisible.value,
                                onShow = { dropdownVisible.value = true },
                                onDismiss = { dropdownVisible.value = false },
                                onSelect = { selectedValue ->
                                    onValueChanged(
                                        AttributeEditorUiEvent.ValueChangedEvent(
                                            attributeColumnName = displayItem.attributeColumnName,
                                            value = selectedValue,
                                        ),
                                    )
                                },
                                focusRequester = focusRequester,
                                displayItem = displayItem,
                                isReadOnly = displayItem.isReadOnlyView(),
                            )
                        } else {
                            // This is the remaining case, a single select without confirm that is
                            // not inline, shown as a dropdown with precomputed display text.
                            val displayText = getDisplayText(displayItem = displayItem)

                            SingleSelectDropdownView(
                                displayText = displayText,
                                expanded = dropdownVisible.value,
                                onShow = { dropdownVisible.value = true },
                                onDismiss = { dropdownVisible.value = false },
                                onSelect = { selectedValue ->
                                    onValueChanged(
                                        AttributeEditorUiEvent.ValueChangedEvent(
                                            attributeColumnName = displayItem.attributeColumnName,
                                            value = selectedValue,
                                        ),
                                    )
                                },
                                focusRequester = focusRequester,
                                displayItem = displayItem,
                            )
                        }
                    }
                }

                // The count is recomputed on every recomposition from the item's field-specific
                // attachments.
                val attachmentCount =
                    getFieldSpecificAttachmentsCount(displayItem.fieldSpecificAttachments)

                // A null attributeDefinitionId is passed as an empty string.
                FieldTypeAttachmentIcons(
                    count = attachmentCount,
                    fieldId = displayItem.attributeColumnName,
                    attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                    onUiEvent = { attributeEditorEvent ->
                        onUiEvent(attributeEditorEvent)
                    },
                )
            }
        }

        // The error text is always composed, and showErrorText decides visibility. The test tag is
        // built from the label, so two fields with the same label get the same tag.
        FieldErrorText(
            fieldErrorText = displayItem.errorText,
            testTag = "${displayItem.label}-codedValueFieldErrorText",
            showErrorText = errorState,
        )

        // The warning composable is left out entirely while an error is present, matching
        // warningState.
        if (!errorState) {
            FieldWarningText(
                fieldWarningText = displayItem.warningText,
                testTag = "${displayItem.label}-typeViewStringWarningText",
                showWarningText = warningState,
            )
        }
    }
}
