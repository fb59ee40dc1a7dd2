/*
 * Renders the body of a coded-value attribute field from a TypeViewCodedValueDisplayItem. It shows
 * either a read-only text or one of three editable choice widgets. Choices made in the widgets go
 * up through onValueChanged, and attachment events go through onUiEvent. The caller owns
 * dropdownVisible, and only the open and close lambdas given to the list widgets change it. A
 * single focusRequester is shared by the container, the label tap and the choice widgets, and
 * errorState both tints the container and hides the warning text.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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

/*
 * Lays out the body of the coded-value type view: the field container,
 * instructions, label and description, the value row (read-only text, inline
 * choices, or a dropdown list with attachment icons), and the error and
 * warning texts.
 */
@Composable
private fun TypeViewCodedValueContent(
    focusRequester: FocusRequester,
    errorState: Boolean,
    displayItem: TypeViewCodedValueDisplayItem,
    warningState: Boolean,
    onValueChanged: (AttributeEditorUiEvent) -> Unit,
    dropdownVisible: MutableState<Boolean>,
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    // The background is applied before the padding, so the error colour also fills the 16dp
    // horizontal inset; Color.Unspecified draws no background when there is no error.
    Column(
        modifier =
            Modifier
                .background(
                    if (errorState) {
                        ModusTheme.colors.errorContainer
                    } else {
                        Color.Unspecified
                    },
                ).padding(horizontal = 16.dp)
                .focusRequester(focusRequester)
                .kmpTestTag("typeViewCodedValueContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Instructions(displayItem.instructions, "typeViewCodedValueInstructions")
        // A blank label skips the label entirely, so there is nothing to tap; when shown, tapping
        // it moves focus to the container through the shared focusRequester.
        if (displayItem.label.isBlank().not()) {
            FieldLabel(
                displayItem.label,
                "typeViewCodedValueLabel",
                displayItem.mandatory,
                displayItem.isReadOnlyView.not(),
            ) {
                focusRequester.requestFocus()
            }
        }
        // The description is shown only when it is not blank and compareIgnoreCase reports that it
        // differs from the label, so a description that just repeats the label is not shown twice.
        if (StringUtils.getStringOrDefault(displayItem.description)
                .isBlank()
                .not() &&
            StringUtils.compareIgnoreCase(displayItem.description, displayItem.label) != 0
        ) {
            ModusText(
                text = displayItem.description ?: "",
                modifier = Modifier.padding(vertical = 4.dp),
                color = ModusTheme.colors.onSurface,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The read-only path shows only the display text; the attachment icons sit in the
            // editable branch, so they never appear here.
            if (displayItem.isReadOnlyView) {
                ReadOnlyText(
                    displayText = getDisplayText(displayItem = displayItem),
                )
            } else {
                // The branches are checked in order, so an item with both showDropDownItemsInline
                // and isStructuredData set is shown as inline choices, not as the structured list.
                when {
                    displayItem.showDropDownItemsInline -> {
                        // ChoiceView gets no display item or dropdown state here, and the events
                        // it emits are forwarded unchanged, while the two list branches wrap a raw
                        // value into a ValueChangedEvent.
                        ChoiceView(
                            focusRequester = focusRequester,
                            onValueChanged = {
                                onValueChanged(it)
                            },
                        )
                    }

                    displayItem.isStructuredData -> {
                        // The structured list gets the label as its first argument, where the
                        // plain list gets the display text; both read dropdownVisible once per
                        // composition and change it only through the open and close lambdas.
                        ChoiceListViewWithDetails(
                            displayItem.label,
                            focusRequester,
                            displayItem,
                            dropdownVisible.value,
                            {
                                dropdownVisible.value = true
                            },
                            {
                                dropdownVisible.value = false
                            },
                        ) {
                            // The emitted value is keyed by attributeColumnName, so the receiver
                            // can tell which attribute changed.
                            onValueChanged(
                                AttributeEditorUiEvent.ValueChangedEvent(displayItem.attributeColumnName, it),
                            )
                        }
                    }

                    else -> {
                        ChoiceListView(
                            getDisplayText(displayItem = displayItem),
                            focusRequester,
                            displayItem,
                            dropdownVisible.value,
                            {
                                dropdownVisible.value = true
                            },
                            {
                                dropdownVisible.value = false
                            },
                        ) {
                            onValueChanged(
                                AttributeEditorUiEvent.ValueChangedEvent(displayItem.attributeColumnName, it),
                            )
                        }
                    }
                }
                // Icons follow whichever editable widget was chosen; a null attributeDefinitionId
                // is passed on as an empty string.
                FieldTypeAttachmentIcons(
                    attachmentCount = displayItem.fieldSpecificAttachments.getFieldSpecificAttachmentsCount(),
                    columnName = displayItem.attributeColumnName,
                    attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                    onUiEvent = onUiEvent,
                )
            }
        }

        // The tag is built from the label, e.g. label Status gives
        // Status-codedValueFieldErrorText, so fields with equal labels share a tag.
        FieldErrorText(
            errorText = displayItem.errorText,
            tag = "${displayItem.label}-codedValueFieldErrorText",
            errorState = errorState,
        )
        // A warning is composed only without an error, so when both apply only the error text is
        // shown.
        if (errorState.not()) {
            FieldWarningText(
                warningText = displayItem.warningText,
                tag = "${displayItem.label}-typeViewStringWarningText",
                warningState = warningState,
            )
        }
    }
}
