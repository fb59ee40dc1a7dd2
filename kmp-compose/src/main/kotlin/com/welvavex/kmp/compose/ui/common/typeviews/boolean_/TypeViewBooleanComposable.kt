/*
 * Renders a boolean attribute as a labelled column of radio choices, or as plain text when the
 * view is read-only. The public composable builds a display item from the attribute state and
 * publishes it, with a coroutine scope, through composition locals. The private ReadOnlyText and
 * RadioButtonsGroup read those locals instead of taking parameters, so they only work when called
 * inside that provider. A radio click requests focus on the whole column, passes a
 * ValueChangedEvent to the caller and drops the error highlight.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.boolean_

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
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
import com.welvavex.kmp.util.StringUtils
import kotlinx.coroutines.CoroutineScope

@Composable
fun TypeViewBooleanComposable(attributeUiState: AttributeUiState,
                              onUiEvent: (AttributeEditorUiEvent) -> Unit,
                              onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
                              backgroundColor: Color = ModusTheme.colors.background,
) {
    // Recomputed on every recomposition rather than remembered, so each new attributeUiState is
    // reflected at once.
    val viewState = attributeUiState.createTypeBooleanDisplayItem()
    // One requester outlives recompositions; it is attached to the column below, and both label
    // clicks and radio clicks move focus to that column.
    val focusRequester = remember { FocusRequester() }
    // Keyed on showError and read-only state, so a later change to either resets it; a
    // selection clears it until then.
    val shouldShowErrors = remember(viewState.showError, viewState.isReadOnlyView) { mutableStateOf(viewState.showError && !viewState.isReadOnlyView,) }
    val scope = rememberCoroutineScope()

    // Everything inside this block can read viewState and scope from the locals; reading them
    // anywhere else reaches the throwing defaults declared below.
    CompositionLocalProvider(DisplayItemProvider provides viewState, LocalScopeProvider provides scope) {
        // The background turns to the error container colour while the error flag is set, and the
        // focusRequester modifier sits before focusable so the requester targets this column.
        Column(
            modifier = Modifier
                .background(color = if (shouldShowErrors.value) ModusTheme.colors.errorContainer else backgroundColor)
                .padding(start = 16.dp)
                .focusRequester(focusRequester)
                .focusable()
                .kmpTestTag("typeViewBooleanContainer"),
        ) {
            Instructions(viewState.instructions, "typeViewBooleanInstruction")

            // Remembered so FieldLabel receives the same lambda instance on each recomposition.
            val requestFocus: () -> Unit = remember { { focusRequester.requestFocus() } }
            FieldLabel(
                viewState.label,
                "typeViewBooleanLabel",
                viewState.mandatory,
                isEnabled = !viewState.isReadOnlyView,
                onClick = requestFocus
            )

            // The description is skipped when blank or when compareIgnoreCase finds it equal to
            // the label, so text that only repeats the label is not shown twice.
            if (StringUtils.getStringOrDefault(viewState.description).isNotBlank() && StringUtils.compareIgnoreCase(viewState.description, viewState.label) != 0) {
                ModusText(
                    text = viewState.description ?: "",
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = ModusTheme.colors.onSurface,
                )
            }

            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Read-only mode shows neither the radio buttons nor the attachment icons.
                if (viewState.isReadOnlyView) {
                    ReadOnlyText()
                } else {
                    // A new selection clears the error highlight
                    RadioButtonsGroup(focusRequester) {
                        onValueChanged(it)
                        shouldShowErrors.value = false
                    }

                    // A null attributeDefinitionId is passed on as an empty string.
                    FieldTypeAttachmentIcons(
                        attachmentCount = getFieldSpecificAttachmentsCount(viewState.fieldSpecificAttachments),
                        columnName = viewState.attributeColumnName,
                        attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                        raiseEvent = onUiEvent,
                    )
                }
            }

            // Visibility uses the same flag as the background, so the text and the highlight
            // appear and clear together.
            FieldErrorText(viewState.errorText, "booleanFieldErrorText", shouldShowErrors.value,)
        }
    }
}

/**
 * The default factory throws, so reading this local outside the provider fails right away instead
 * of yielding a fallback value.
 */
private val LocalScopeProvider = compositionLocalOf<CoroutineScope> {
    throw IllegalStateException("CoroutineScope Not Found!",)
}

/**
 * Same throwing default as the scope local; both child composables depend on it.
 */
private val DisplayItemProvider = compositionLocalOf<TypeViewBooleanDisplayItem> {
    throw IllegalStateException("TypeViewBooleanState Not Found!",)
}

@Composable
private fun ReadOnlyText() {
    val displayItem: TypeViewBooleanDisplayItem = DisplayItemProvider.current
    // Shows the display text of the first choice whose value, as a string, equals
    // displayItem.value. If nothing matches or there is no choice list, the text is empty.
    Text(
        text = displayItem.dropdownItems?.firstOrNull { "${it.value}" == displayItem.value }?.displayValue
            ?: "",
        modifier = Modifier
            .padding(vertical = 4.dp)
            .kmpTestTag("typeViewBooleanText"),
        color = ModusTheme.colors.onSurface,
        textAlign = TextAlign.Start,
        style = ModusTheme.typography.body1
    )
}

@Composable
private fun RowScope.RadioButtonsGroup(focusRequester: FocusRequester,
                                       onValueChangedEvent: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    val displayItem: TypeViewBooleanDisplayItem = DisplayItemProvider.current
    // weight(1f) gives the choices the row width that the attachment icons leave over;
    // selectableGroup marks the buttons as one radio group.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .selectableGroup()
            .kmpTestTag("typeViewBooleanChoiceContainer"),
    ) {
        // Keyed by value so each button keeps its own remembered click lambda if the list changes
        // order.
        displayItem.dropdownItems?.forEach { boolChoice ->
            key(boolChoice.value) {
                ModusRadioButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusable()
                        .kmpTestTag("typeViewBooleanChoice_${boolChoice.displayValue}"),
                    selected = "${boolChoice.value}" == "${displayItem.value}",
                    text = boolChoice.displayValue,
                    onClick = remember(focusRequester, boolChoice, onValueChangedEvent) {
                        {
                            focusRequester.requestFocus()
                            // Uses the choice's own column name, or the attribute's if that is
                            // null. When boolChoice.isChecked is true the event carries null;
                            // otherwise it carries the choice's value.
                            onValueChangedEvent(AttributeEditorUiEvent.ValueChangedEvent(boolChoice.columnName ?: displayItem.attributeColumnName,if (! boolChoice.isChecked) boolChoice.value else null,),)
                        }
                    },
                )
            }
        }
    }
}
