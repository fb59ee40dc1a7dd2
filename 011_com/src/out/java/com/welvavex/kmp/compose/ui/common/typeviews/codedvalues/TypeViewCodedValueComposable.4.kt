/*
 * Draws a bordered, clickable field that shows a label and a dropdown arrow, plus a "details" line
 * when the item has a value. Tapping the field always requests focus, but calls onClick only when
 * the item has dropdown entries; the caller is expected to respond by setting dropdownVisible.
 * When dropdownVisible is true and entries exist, the entries are converted into bottom-sheet data
 * and passed to BottomSheet with the close and selection callbacks. The entries' isChecked flags
 * are shared state that this code changes in place.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Choice-list view with its details text and its bottom sheet.
@Composable
private fun RowScope.ChoiceListViewWithDetails(
    label: String?,
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any) -> Unit
) {
    // May be null, so both the click handler and the sheet branch check it for null or empty.
    val dropdownItems = displayItem.dropdownItems
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Shared border, surface background and fixed 48dp height for the trigger row.
        val bbModifier = Modifier.fillMaxWidth()
            .border(1.dp, ModusTheme.colors.onSurfaceVariant, RoundedCornerShape(4.dp))
            .background(ModusTheme.colors.surface)
            .weight(1f)
            .height(48.dp)

        // Keyed on all three captured values, so the lambda is rebuilt only when one of them
        // changes. Focus is taken even for an empty list, but onClick never fires for one.
        val onRowClick = remember(focusRequester, dropdownItems, onClick) {
            {
                focusRequester.requestFocus()
                if (!dropdownItems.isNullOrEmpty()) {
                    onClick()
                }
            }
        }

        // The test tag lets UI tests find the trigger.
        Row(
            bbModifier
                .clickable(onClick = onRowClick)
                .focusable()
                .kmpTestTag("choiceViewBottomSheetTriggerButton"),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null label shows as empty text, and weight(1f) pushes the arrow icon to the row's
            // end.
            Text(
                text = label ?: "",
                modifier = Modifier.weight(1f).padding(start = 5.dp, end = 16.dp).kmpTestTag("choiceViewListText"),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body2,
                textAlign = TextAlign.Start,
            )

            Icon(
                imageVector = Icons.Default.ArrowDropDown, "DropdownArrow",
                tint = ModusTheme.colors.onSurface
            )
        }
        // The details line appears only when displayItem has a non-null value.
        if (displayItem.value != null)
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text(
                    text = text(SharedRes.strings.details),
                    modifier = Modifier.weight(1f).padding(start = 5.dp, end = 16.dp).kmpTestTag("detailsText"),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body1,
                    textAlign = TextAlign.End,
                )
            }
    }


    // With an empty or null list nothing is shown, even when dropdownVisible is true.
    if (dropdownVisible && !dropdownItems.isNullOrEmpty()) {
        //Select Default Value on the initial load of list
        if (dropdownItems.all { it.isChecked == false }) {
            // Runs only while no entry is checked, and marks just the entries whose defaultValue
            // is true. For example, with three unchecked entries and only the second defaulting to
            // true, only the second becomes checked. Because the items are changed in place, later
            // recompositions keep any existing selection.
            dropdownItems.forEach { it.isChecked = it.defaultValue == true }
        }

        //Create a list to send to bottom sheet data
        val sheetData: MutableList<BottomSheetChoiceListItemData> = mutableListOf()
        // One sheet row per entry, in the same order, carrying isChecked after the defaults above
        // are applied.
        dropdownItems.forEach {
            sheetData.add(
                BottomSheetChoiceListItemData(
                    title = it.displayValue,
                    value = it.value,
                    isChecked = it.isChecked,
                    extraData = it.values_json
                )
            )
        }

        // The caption comes from attributeColumnName, the title prefix from label, and single or
        // multi choice from isMultiSelect.
        val bottomSheetData = BottomSheetChoiceListContentData(
            caption = displayItem.attributeColumnName,
            titlePreText = displayItem.label,
            isMultiChoice = displayItem.isMultiSelect,
            sheetData = sheetData,
            isListView = true
        )

        // The close and selection callbacks go to BottomSheet unchanged.
        BottomSheet(bottomSheetData, onCloseDropDown, onValueSelected)
    }


}
