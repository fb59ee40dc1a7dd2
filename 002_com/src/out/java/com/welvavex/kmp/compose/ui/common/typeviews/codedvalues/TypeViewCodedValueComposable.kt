package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.getFieldSpecificAttachmentsCount
import com.welvavex.kmp.compose.ui.content.domainitem.toCodedValueDisplayItem
import com.welvavex.kmp.util.StringUtils
import kotlinx.coroutines.CoroutineScope

// Local concurrency provider for Coroutine based work
private val LocalScopeProvider = compositionLocalOf<CoroutineScope> { throw IllegalStateException("CoroutineScope Not Found!") }

// Local state provider for the Display Item
private val DisplayItemProvider =
    compositionLocalOf<TypeViewCodedValueDisplayItem> { throw IllegalStateException("TypeViewCodedValueDisplayItem Not Found!") }

/**
 * Renders a coded-value attribute in one of three forms: read-only text, inline choices, or a
 * dropdown list. Instructions and the label are shown first, then the description when it adds
 * something beyond the label, then the value row and any error.
 */
@Composable
fun TypeViewCodedValueComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background
) {
    // Converts AttributeUiState of type CodedValue to TypeViewCodedValueDisplayItem
    val displayItem = attributeUiState.toCodedValueDisplayItem()

    // Remembered so the label click and the choice views all target the same requester across
    // recompositions.
    val focusRequester = remember { FocusRequester() }
    // Errors are never shown in read-only view, even when showError is set. This one flag drives
    // both the error background and FieldErrorText, so the two always agree.
    val errorState = displayItem.showError && !displayItem.isReadOnlyView

    // A Coroutine Scope for performing asynchronous work, creating a scope that can only exist within the Composable's lifecycle
    val scope = rememberCoroutineScope()

    // indicates if dropdown view is open or not for showDropDownItemsInline = false
    var dropdownVisible by rememberSaveable { mutableStateOf(false) }

    // Both locals throw IllegalStateException when read without a provider, so anything that reads
    // DisplayItemProvider or LocalScopeProvider must sit inside this block.
    CompositionLocalProvider(
        DisplayItemProvider provides displayItem,
        LocalScopeProvider provides scope
    ) {
        // The focus target is the whole container, so a label click focuses the field area rather
        // than a specific choice.
        Column(
            modifier = Modifier
                .background(if (errorState) ModusTheme.colors.errorContainer else backgroundColor)
                .padding(horizontal = 16.dp)
                .focusRequester(focusRequester)
                .kmpTestTag("typeViewCodedValueContainer"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Instructions(displayItem.instructions, "typeViewCodedValueInstructions")

            // The invalid icon follows the same read-only rule as errorState.
            FieldLabel(
                labelText = displayItem.label,
                testTag = "typeViewCodedValueLabel",
                showMandatoryAsterisk = displayItem.mandatory,
                showInvalidIcon = !displayItem.isReadOnlyView
            ) {
                focusRequester.requestFocus() // When the label is clicked we set focus on the container
            }

            // if description not empty and not equal to label
            if (StringUtils.getStringOrDefault(displayItem.description)
                    .isNotBlank() && StringUtils.compareIgnoreCase(displayItem.description, displayItem.label) != 0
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
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (displayItem.isReadOnlyView) {
                    // Read-only mode shows only the display text. No choice view or attachment
                    // icons are rendered.
                    ReadOnlyText(getDisplayText(displayItem))
                } else {
                    if (displayItem.showDropDownItemsInline) {
                        ChoiceView(focusRequester = focusRequester, onValueChanged = { onValueChanged(it) })
                    } else {
                        // The list view hands back only the raw value, so it is wrapped here in a
                        // ValueChangedEvent keyed by attributeColumnName. The inline ChoiceView
                        // above already emits complete events, which pass through unchanged.
                        ChoiceListView(
                            displayText = getDisplayText(displayItem),
                            focusRequester = focusRequester,
                            displayItem = displayItem,
                            isOpen = dropdownVisible,
                            onOpen = { dropdownVisible = true },
                            onClose = { dropdownVisible = false },
                            onValueChanged = {
                                // Fire the onValueChanged to notify of the value changed event
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        displayItem.attributeColumnName,
                                        it
                                    )
                                )
                            }
                        )
                    }

                    // Render the Attachment Icon(s) if required
                    FieldTypeAttachmentIcons(
                        attachmentsCount = displayItem.fieldSpecificAttachments.getFieldSpecificAttachmentsCount(),
                        attributeColumnName = displayItem.attributeColumnName,
                        attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                        onUiEvent = onUiEvent
                    )

                }
            }

            // Render the error when there is one and if we are not in ReadOnly view
            FieldErrorText(
                errorText = displayItem.errorText,
                testTag = "codedValueFieldErrorText",
                showError = errorState
            )
        }
    }
}
