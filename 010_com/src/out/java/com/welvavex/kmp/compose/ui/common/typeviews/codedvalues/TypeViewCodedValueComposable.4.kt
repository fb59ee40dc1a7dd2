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

// Choice list field that shows the label, a dropdown arrow and an optional details row,
// and opens the bottom sheet when the dropdown is visible.
@Composable
private fun RowScope.ChoiceListViewWithDetails(
    label: String?,
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any) -> Unit,
) {
    val dropdownItems = displayItem.dropdownItems
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    width = 1.dp,
                    color = ModusTheme.colors.onSurfaceVariant,
                    shape = RoundedCornerShape(4.dp)
                )
                .background(ModusTheme.colors.surface)
                .weight(1f)
                .height(48.dp)
                .clickable(
                    onClick = {
                        focusRequester.requestFocus()
                        if (!dropdownItems.isNullOrEmpty()) {
                            // Focus is requested on every click, but the sheet is only asked to
                            // open when there is at least one item. A null or empty list leaves
                            // the field inert.
                            onClick()
                        }
                    }
                )
                .focusable()
                .kmpTestTag("choiceViewBottomSheetTriggerButton"),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null label shows as empty text, and the weight keeps the arrow pinned to the end
            // of the row.
            Text(
                text = label.orEmpty(),
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = 5.dp,
                        end = 16.dp
                    )
                    .kmpTestTag("choiceViewListText"),
                style = ModusTheme.typography.body2,
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start
            )
            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = "DropdownArrow",
                tint = ModusTheme.colors.onSurface
            )
        }
        // The details row appears only when the field holds a non-null value.
        if (displayItem.value != null) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = text(SharedRes.strings.details),
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = 5.dp,
                            end = 16.dp
                        )
                        .kmpTestTag("detailsText"),
                    style = ModusTheme.typography.body1,
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.End
                )
            }
        }
    }
    // The sheet is drawn only while both the visibility flag is set and there are items to show.
    // The flag alone never opens an empty sheet.
    if (dropdownVisible && !dropdownItems.isNullOrEmpty()) {
        // When no item is checked yet, every item's checked flag is seeded from its default, with
        // a null default counting as unchecked. Once any item is checked, the defaults are never
        // applied again.
        val needsToSetDefaultValueAsSelected = dropdownItems.all { !it.isChecked }
        if (needsToSetDefaultValueAsSelected) {
            // This changes the shared items in place, so the seeded state carries over to later
            // recompositions and to the list built below.
            dropdownItems.forEach { item -> item.isChecked = item.defaultValue ?: false }
        }
        // The checked state is copied here after seeding, so the sheet starts with the defaults
        // already applied.
        val displayItemList = arrayListOf<BottomSheetChoiceListItemData>().apply {
            dropdownItems.forEach { item ->
                add(
                    BottomSheetChoiceListItemData(
                        item.displayValue,
                        item.value,
                        item.isChecked,
                        item.values_json
                    )
                )
            }
        }
        // Details are always enabled for sheets opened from this field.
        val listData = BottomSheetChoiceListContentData(
            attributeColumnName = displayItem.attributeColumnName,
            label = displayItem.label,
            isMultiSelect = displayItem.isMultiSelect,
            items = displayItemList,
            showDetails = true
        )
        BottomSheet(
            listData,
            onCloseDropDown,
            onValueSelected
        )
    }
}
