/*
 * Renders a coded-value attribute. The public composable turns the attribute state into a display
 * item, clears error and warning in read-only view, and remembers a focus requester, a coroutine
 * scope and a dropdown-visibility flag. It publishes the item and scope through two composition
 * locals and hands everything to the overload with the same name. Helpers then read the item from
 * its local. getDisplayText matches values to dropdown items by their string form, so for
 * multi-select a value of [1, 3] with items 1→"A", 2→"B", 3→"C" shows "A, C" in dropdown order,
 * and a value that is not a collection shows "".
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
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

/**
 * The default factory throws, so reading this local outside a provider that supplies a scope fails
 * at runtime.
 */
private val LocalScopeProvider: ProvidableCompositionLocal<CoroutineScope> =
    compositionLocalOf { error("CoroutineScope Not Found!") }

/**
 * Like the scope local, this only resolves under the provider set up in the public composable,
 * which ChoiceView depends on.
 */
private val DisplayItemProvider: ProvidableCompositionLocal<TypeViewCodedValueDisplayItem> =
    compositionLocalOf { error("TypeViewCodedValueDisplayItem Not Found!") }

// Shows a coded-value attribute and provides its display item and a coroutine scope to the content.
@Composable
fun TypeViewCodedValueComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    val displayItem = toCodedValueDisplayItem(attributeUiState)
    // Remembered so that focus requests target the same requester across recompositions.
    val focusRequester = remember { FocusRequester() }
    // Read-only views never show error or warning styling, whatever the display item flags.
    val isError = displayItem.showError && !displayItem.isReadOnlyView
    val isWarn = displayItem.showWarning && !displayItem.isReadOnlyView
    val coroutineScope = rememberCoroutineScope()
    // Saveable state lets the open or closed dropdown survive saved-state restoration, which plain
    // remember would lose.
    val isDropDownVisible = rememberSaveable { mutableStateOf(false) }

    CompositionLocalProvider(
        DisplayItemProvider provides displayItem,
        LocalScopeProvider provides coroutineScope,
    ) {
        // Named arguments select the other overload, and both locals are already provided for
        // everything it composes.
        TypeViewCodedValueComposable(
            focusRequester = focusRequester,
            isError = isError,
            displayItem = displayItem,
            isWarn = isWarn,
            onValueChanged = onValueChanged,
            isDropDownVisible = isDropDownVisible,
            attributeUiState = attributeUiState,
            onUiEvent = onUiEvent,
        )
    }
}

@Composable
private fun ReadOnlyText(displayText: String) {
    // The test tag lets UI tests find the read-only value text.
    Text(
        text = displayText,
        modifier = Modifier.padding(vertical = 5.dp).kmpTestTag("typeViewCodedValueText"),
        color = ModusTheme.colors.onSurface,
        style = ModusTheme.typography.body2,
        textAlign = TextAlign.Start,
    )
}

// Display values of the dropdown items that match the current value; empty when nothing matches.
private fun getDisplayText(displayItem: TypeViewCodedValueDisplayItem): String =
    if (!displayItem.dropdownItems.isNullOrEmpty() && displayItem.isMultiSelect) {
        (displayItem.value as? Collection<*>)
            ?.let { values ->
                displayItem.dropdownItems.filter { item ->
                    values.firstOrNull { value ->
                        item.value?.toString() == value?.toString()
                    } != null
                }.joinToString(", ") { item -> item.displayValue.orEmpty() }
            }.orEmpty()
    } else {
        // Read-only view skips the "please select" item, so a value that matches only the
        // placeholder shows empty text instead of the prompt.
        if (displayItem.isReadOnlyView) {
            displayItem.dropdownItems
                ?.filter { dropdownItem -> dropdownItem.displayValue != text(SharedRes.strings.please_select) }
                ?.firstOrNull { dropdownItem -> dropdownItem.value?.toString() == displayItem.value?.toString() }
                ?.displayValue
                .orEmpty()
        } else {
            // In the editable view the placeholder is kept, so a matching prompt item is shown.
            // Matching compares toString, so 1 and "1" count as equal.
            displayItem.dropdownItems
                ?.firstOrNull { dropDownItem -> dropDownItem.value?.toString() == displayItem.value?.toString() }
                ?.displayValue
                .orEmpty()
        }
    }

// Multi-select values are picked with check boxes, single values with radio buttons.
@Composable
private fun RowScope.ChoiceView(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    // Works only under the provider in the public composable; otherwise this read throws.
    val displayItem = DisplayItemProvider.current
    if (displayItem.isMultiSelect) {
        CheckBoxGroup(focusRequester, onValueChanged)
    } else {
        RadioButtonsGroup(focusRequester, onValueChanged)
    }
}
