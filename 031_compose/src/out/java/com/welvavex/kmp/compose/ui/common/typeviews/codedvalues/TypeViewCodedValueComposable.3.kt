/*
 * Supplies the building blocks of a coded-value choice control: a bordered dropdown trigger row, a
 * single-select click handler for bottom-sheet items, and a view that picks a checkbox or radio
 * group. The display item reaches ChoiceView through a composition local rather than a parameter,
 * so a caller must provide it before ChoiceView composes. The click handler mutates the items'
 * checked flags in place and ends by closing the sheet.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

/**
 * The default factory throws, so reading this local with no value provided higher in the
 * composition fails at runtime instead of falling back to a default item.
 */
private val DisplayItemProvider: ProvidableCompositionLocal<TypeViewCodedValueDisplayItem> =
    compositionLocalOf { error("TypeViewCodedValueDisplayItem Not Found!") }

/**
 * The label and arrow sit inside a full-width, 48dp-high bordered row whose whole surface is the
 * click target.
 */
@Composable
private fun DropdownTriggerRow(
    label: String?,
    focusRequester: FocusRequester,
    isEmpty: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Always takes focus; only opens the dropdown when there are values to choose from.
    val handleClick = remember(focusRequester, isEmpty, onClick) {
        {
            // Focus is requested before the empty check, so an empty list still moves focus to the
            // row.
            focusRequester.requestFocus()
            if (!isEmpty) {
                onClick()
            }
        }
    }
    // The caller's modifier is applied first, and the fixed border, background, height and click
    // handling are chained after it.
    Row(
        modifier
            .fillMaxWidth()
            .border(1.dp, ModusTheme.colors.onSurfaceVariant, RoundedCornerShape(4.dp))
            .background(ModusTheme.colors.surface)
            .height(48.dp)
            .clickable(onClick = handleClick)
            .focusable()
            .kmpTestTag("choiceViewBottomSheetTriggerButton"),
        Arrangement.SpaceBetween,
        Alignment.CenterVertically
    ) {
        // With weight(1f) the text takes all width the icon leaves, keeping the arrow at the end;
        // a null label shows as empty.
        Text(
            text = label ?: "",
            modifier = Modifier
                .weight(1f)
                .padding(start = 5.dp, end = 16.dp)
                .kmpTestTag("choiceViewListText"),
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start,
            style = ModusTheme.typography.body2
        )
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = "DropdownArrow",
            tint = ModusTheme.colors.onSurface
        )
    }
}

/**
 * Reports [item] through [onOptionSelected], toggles its checked state (it stays checked when it
 * is the [selectedOption]), leaves only [item] checked among [originalDisplayItems] and closes
 * the sheet.
 */
private fun handleSingleSelectClick(
    item: BottomSheetChoiceListItemData,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    originalDisplayItems: Collection<BottomSheetChoiceListItemData>,
    closeSheet: () -> Unit
) {
    // The callback receives the item before its checked flag changes.
    onOptionSelected(item)

    /* toggle the clicked item */
    item.isChecked = if (item == selectedOption) true else !item.isChecked

    /* un-check the other previous selected item */
    originalDisplayItems.forEach {
        // Example: clicking an item that is checked but is not selectedOption toggles it to false,
        // so this loop leaves every item unchecked.
        it.isChecked = (it == item && item.isChecked)
    }

    /* close the sheet after the item is selected */
    closeSheet()
}

/**
 * As a RowScope extension, this can only be called inside a Row.
 */
@Composable
private fun RowScope.ChoiceView(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // Throws if no display item was provided.
    val item = DisplayItemProvider.current
    if (item.isMultiSelect) CheckBoxGroup(focusRequester, onValueChanged)
    else RadioButtonsGroup(focusRequester, onValueChanged)
}
