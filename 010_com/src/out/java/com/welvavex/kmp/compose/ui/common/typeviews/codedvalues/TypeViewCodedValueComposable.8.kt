/*
 * Renders the body of a coded-value attribute field as a column holding instructions, an optional
 * label and description, a value row, and then error and warning text. The value row picks one
 * presentation from the display item's flags: read-only text, inline choices, a structured-data
 * list with details, or a plain choice list. Both list variants read and write the caller-owned
 * dropdownVisible state, so their expand and collapse actions flip the same boolean the caller
 * holds. The one focus requester is attached to the column and passed to the label and choice
 * views, so opening the editor from the label moves focus into this field.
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

// Content block of the coded-value field: the container with its instructions, label, description,
// the choice row and the error and warning texts.
@Composable
private fun TypeViewCodedValueContent(
    focusRequester: FocusRequester,
    errorState: Boolean,
    displayItem: TypeViewCodedValueDisplayItem,
    warningState: Boolean,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    dropdownVisible: MutableState<Boolean>,
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // The background turns to the theme's error container color only while errorState is true and
    // stays Color.Unspecified otherwise. The focusRequester modifier binds the requester to this
    // column, and that binding is what the label's openEditor callback relies on.
    Column(
        modifier = Modifier
            .background(if (errorState) ModusTheme.colors.errorContainer else Color.Unspecified)
            .padding(horizontal = 16.dp)
            .focusRequester(focusRequester)
            .kmpTestTag("typeViewCodedValueContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Instructions(
            displayItem.instructions,
            testTag = "typeViewCodedValueInstructions"
        )

        // An empty or whitespace-only label skips the label entirely. Editability is passed to the
        // label as the inverse of isReadOnlyView.
        if (!displayItem.label.isBlank()) {
            FieldLabel(
                displayItem.label,
                "typeViewCodedValueLabel",
                displayItem.mandatory,
                !displayItem.isReadOnlyView,
                openEditor = {
                    focusRequester.requestFocus()
                })
        }
        // The description is shown only when it is not blank after StringUtils.getStringOrDefault
        // and it differs from the label ignoring case. For example, label "Status" with
        // description "status" hides the description. The elvis fallback covers a null description
        // at render time.
        if(StringUtils.getStringOrDefault(displayItem.description).isNotBlank() &&
            StringUtils.compareIgnoreCase(displayItem.description, displayItem.label) != 0
        ) {
            ModusText(
                text = displayItem.description ?: "",
                modifier = Modifier.padding(vertical = 4.dp),
                color = ModusTheme.colors.onSurface
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Read-only takes precedence over every other flag. This branch also skips the
            // attachment icons.
            if (displayItem.isReadOnlyView) {
                ReadOnlyText(getDisplayText(displayItem))
            }
            else {
                // Inline display is checked before structured data, so an item with both flags
                // renders inline. ChoiceView hands over a complete event, while the two list
                // variants return a bare value that is wrapped here with the attribute column
                // name.
                if (displayItem.showDropDownItemsInline) {
                    ChoiceView(onValueChanged = { onValueChanged(it) }, focusRequester = focusRequester)
                }
                else if (displayItem.isStructuredData) {
                    ChoiceListViewWithDetails(
                        label = displayItem.label,
                        focusRequester = focusRequester,
                        displayItem = displayItem,
                        expanded = dropdownVisible.value,
                        expand = { dropdownVisible.value = true },
                        collapse = { dropdownVisible.value = false },
                        onValueChanged = {
                            onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(displayItem.attributeColumnName, it))
                        }
                    )
                } else {
                    val displayText = getDisplayText(displayItem)
                    ChoiceListView(
                        displayText = displayText,
                        focusRequester = focusRequester,
                        displayItem = displayItem,
                        expanded = dropdownVisible.value,
                        expand = { dropdownVisible.value = true },
                        collapse = { dropdownVisible.value = false },
                        onValueChanged = {
                            onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(displayItem.attributeColumnName, it))
                        }
                    )
                }
                // The icons receive the attachment count derived from the display item. A null
                // attributeDefinitionId is sent as an empty string.
                val fieldSpecificAttachmentsCount =
                    getFieldSpecificAttachmentsCount(displayItem.fieldSpecificAttachments)
                FieldTypeAttachmentIcons(
                    fieldSpecificAttachmentsCount,
                    displayItem.attributeColumnName,
                    attributeUiState.attributeDefinitionId ?: "",
                    onUiEvent
                )
            }
        }
        // Error text is always composed, and errorState is passed along as the third argument.
        FieldErrorText(
            displayItem.errorText,
            "codedValueFieldErrorText",
            errorState
        )
        // The warning is left out whenever the field is in error.
        if (!errorState) {
            FieldWarningText(
                displayItem.warningText,
                "typeViewStringWarningText",
                warningState,
            )
        }
    }
}
