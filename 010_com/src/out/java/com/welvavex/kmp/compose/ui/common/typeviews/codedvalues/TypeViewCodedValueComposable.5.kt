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

internal const val CHOICE_VIEW_BOTTOMSHEET_TRIGGER_BUTTON_TEST_TAG = "choiceViewBottomSheetTriggerButton"

// Draws the dropdown trigger row and, when open, shows the choices in a bottom sheet.
@Composable
private fun RowScope.ChoiceListView(
    label: String?,
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any) -> Unit
) {
    val dropdownItems = displayItem.dropdownItems
    // Keyed on all three captured values so the handler is rebuilt when any of them changes. Focus
    // is requested even with no items, so tapping an empty list still focuses the row but never
    // opens it.
    val onRowClick = remember(focusRequester, dropdownItems, onClick) {
        {
            focusRequester.requestFocus()
            if (!dropdownItems.isNullOrEmpty()) {
                onClick()
            }
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, ModusTheme.colors.onSurfaceVariant, RoundedCornerShape(4.dp))
            .background(ModusTheme.colors.surface)
            .weight(1f)
            .height(48.dp)
            .clickable(onClick = onRowClick)
            .focusable()
            .kmpTestTag(CHOICE_VIEW_BOTTOMSHEET_TRIGGER_BUTTON_TEST_TAG),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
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
    if (dropdownVisible) {
        // make sure we have dropdown items
        if (dropdownItems.isNullOrEmpty())
            // The row above is already drawn, so an empty list leaves only the trigger visible
            // even while dropdownVisible is true.
            return

        // apply the default selection when nothing is checked
        if (dropdownItems.all { !it.isChecked }) {
            // Writes into the shared items in place, so the defaults stay checked on displayItem
            // after the sheet closes. A null defaultValue counts as unchecked.
            dropdownItems.map { it.isChecked = it.defaultValue ?: false }
        }

        // convert display items
        val displayItemList = ArrayList<BottomSheetChoiceListItemData>()
        dropdownItems.forEach {
            // Takes a copy of isChecked as it is now. The list is rebuilt on every recomposition
            // while the sheet is open.
            displayItemList.add(BottomSheetChoiceListItemData(it.displayValue, it.value, it.isChecked))
        }

        // construct bottom sheet data
        val bottomSheetContentData = BottomSheetChoiceListContentData(
            attributeName = displayItem.attributeColumnName,
            groupLabel = displayItem.label,
            isMultiSelect = displayItem.isMultiSelect,
            items = displayItemList
        )

        // show bottomsheet
        BottomSheet(bottomSheetContentData, onCloseDropDown, onValueSelected)
    }
}
