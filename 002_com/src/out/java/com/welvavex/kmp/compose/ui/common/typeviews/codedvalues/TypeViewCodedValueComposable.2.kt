package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * There is no default item, so reading this outside a provider throws at composition.
 */
private val DisplayItemProvider = compositionLocalOf<TypeViewCodedValueDisplayItem> {
    error("TypeViewCodedValueDisplayItem Not Found!")
}

@Composable
private fun ReadOnlyText(displayText: String) {
    Text(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 5.dp)
            .kmpTestTag("typeViewCodedValueText"),
        text = displayText,
        color = ModusTheme.colors.onSurface,
        textAlign = TextAlign.Start,
        style = ModusTheme.typography.body2
    )
}

// Resolves the text shown for the selected coded value(s) of the display item.
private fun getDisplayText(displayItem: TypeViewCodedValueDisplayItem): String =
    if (displayItem.dropdownItems != null && displayItem.dropdownItems.isNotEmpty() && displayItem.isMultiSelect) {
        (displayItem.value as? Collection<*> ?: return "")
            .let { ids ->
                displayItem.dropdownItems.filter { dropDownItem ->
                    ids.any { it?.toString() == dropDownItem.value?.toString() }
                }.map { it.displayValue }
            }
            .joinToString(separator = ", ")
    } else if (displayItem.isReadOnlyView) {
        // Read-only views drop the "please select" placeholder, so an unset value shows an empty
        // string instead of the prompt. Values are compared as strings, so an Int 3 matches a
        // String "3".
        displayItem.dropdownItems
            ?.filter { it.displayValue != text(SharedRes.strings.please_select) }
            ?.find { it.value?.toString() == displayItem.value?.toString() }
            ?.displayValue ?: ""
    } else {
        // Editable views keep the placeholder entry, so a value matching it shows the prompt text.
        displayItem.dropdownItems
            ?.find { it.value?.toString() == displayItem.value?.toString() }
            ?.displayValue ?: ""
    }

@Composable
private fun RowScope.ChoiceView(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // Throws unless an enclosing provider supplies the display item.
    val displayItem = DisplayItemProvider.current
    if (displayItem.isMultiSelect) {
        CheckBoxGroup(focusRequester, onValueChanged)
    } else {
        RadioButtonsGroup(focusRequester, onValueChanged)
    }
}
