/*
 * Draws a full-width, bordered trigger row that shows a label and a drop-down arrow, and opens a
 * bottom-sheet choice list under it when the caller's dropdownVisible flag is set. A tap requests
 * focus and reports the click only if the display item has choices. While the sheet is shown, the
 * item's choices are turned into bottom-sheet list data, and their isChecked flags are changed in
 * place when none is set. Closing and selection are passed through to the caller's callbacks.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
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

/**
 * Test tag put on the label text inside the trigger row.
 */
const val TYPE_VIEW_CODED_VALUE_VIEW_TEXT = "choiceViewListText"

/**
 * Test tag put on the clickable trigger row itself.
 */
const val TYPE_VIEW_CODED_VALUE_VIEW_BUTTON = "choiceViewBottomSheetTriggerButton"

@Composable
private fun RowScope.ChoiceListView(
    label: String?,
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (value: Any) -> Unit,
) {
    val dropdownList = displayItem.dropdownItems
    val triggerColors = ModusTheme.colors
    val triggerDownArrow = Icons.Default.ArrowDropDown
    val triggerContrastColor = triggerColors.onSurface
    val triggerHoverColor = triggerColors.surface
    val triggerBorder = triggerColors.onSurfaceVariant
    val typographyStyle = ModusTheme.typography.body2
    // weight(1f) gives the row the free space in the parent Row, and the fixed 48.dp height keeps
    // the trigger a steady size.
    val triggerButtonModifier = Modifier
        .fillMaxWidth()
        .border(
            1.dp, triggerBorder,
            RoundedCornerShape(4.dp),
        )
        .background(triggerHoverColor)
        .weight(1f)
        .height(48.dp)
        .clickable(
            onClick = remember(focusRequester, dropdownList, onClick) {
                {
                    // Focus is requested on every tap, but onClick fires only when there are
                    // items, so a null or empty list never asks to open the sheet.
                    focusRequester.requestFocus()
                    if (!dropdownList.isNullOrEmpty())
                        onClick()
                }
            },
        )
        .focusable()
        .kmpTestTag(TYPE_VIEW_CODED_VALUE_VIEW_BUTTON)
    Row(
        modifier = triggerButtonModifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // A null label shows as empty text, and weight(1f) pushes the arrow icon to the end of the
        // row.
        Text(
            text = label ?: "",
            modifier = Modifier
                .weight(1f)
                .padding(start = 5.dp, end = 16.dp)
                .kmpTestTag(TYPE_VIEW_CODED_VALUE_VIEW_TEXT),
            color = triggerContrastColor,
            textAlign = TextAlign.Start,
            style = typographyStyle,
        )
        Icon(
            imageVector = triggerDownArrow,
            tint = triggerContrastColor,
            contentDescription = "DropdownArrow",
        )
    }
    // The sheet is composed only while the caller's flag is true and the list has items.
    if (!dropdownVisible)
        return
    if (dropdownList.isNullOrEmpty())
        return
    // When no item is checked, fall back to each item's default value
    if (dropdownList.all { !it.isChecked }) {
        dropdownList.forEach {
            it.isChecked = it.defaultValue ?: false
        }
    }
    //display checked item
    val dropdownItems = dropdownList.map {
        BottomSheetChoiceListItemData(
            displayValue = it.displayValue,
            value = it.value,
            selected = it.isChecked
        )
    }

    // The item's label is used as the sheet's display name.
    val data = BottomSheetChoiceListContentData(
        attributeColumnName = displayItem.attributeColumnName,
        attributeDisplayName = displayItem.label,
        isMultiSelect = displayItem.isMultiSelect,
        items = dropdownItems,
    )
    BottomSheet(listData = data, onClose = onCloseDropDown, onValueSelected = onValueSelected)
}
