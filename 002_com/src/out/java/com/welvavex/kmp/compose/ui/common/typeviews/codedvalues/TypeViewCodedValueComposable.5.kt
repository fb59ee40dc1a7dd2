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

import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData

// The choice list row: a clickable label with a dropdown arrow that opens a bottom sheet.
@Composable
private fun RowScope.ChoiceListView(
    label: String?,
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (value: Any?) -> Unit
) {
    // Read once per composition. The click handler and the sheet below both use this same list.
    val dropDownItems = displayItem.dropdownItems
    // weight(1f) relies on the RowScope receiver, so callers must place this inside a Row. The
    // preview wraps each call in one.
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, ModusTheme.colors.onSurfaceVariant, RoundedCornerShape(4.dp))
            .background(ModusTheme.colors.surface)
            .weight(1f)
            .height(48.dp)
            .clickable(
                onClick = {
                    focusRequester.requestFocus()
                    if (!dropDownItems.isNullOrEmpty()) {
                        // Focus is always requested, but the sheet is asked to open only when
                        // there are items to choose from.
                        onClick.invoke()
                    }
                }
            )
            .focusable()
            .kmpTestTag(
                "choiceViewBottomSheetTriggerButton"
            )
    ) {
        // A null label shows as empty text.
        Text(
            text = label.orEmpty(),
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = 5.dp,
                    end = 16.dp
                )
                .kmpTestTag(
                    "choiceViewListText"
                ),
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
        // An empty or null list shows no sheet even when dropdownVisible is true.
        if (dropDownItems.isNullOrEmpty()) return
        // When no item is checked, each item is seeded from its defaultValue, with null meaning
        // unchecked. This writes into the display item's own list, so the seeded state remains
        // after the sheet closes. It runs only while nothing is checked.
        if (dropDownItems.all { !it.isChecked }) {
            dropDownItems.forEach { item ->
                item.isChecked = item.defaultValue ?: false
            }
        }
        // Create an instance of BottomSheetChoiceListContentData
        val bottomSheetData = BottomSheetChoiceListContentData(
            screenName = displayItem.attributeColumnName,
            headerText = displayItem.label,
            isMultiSelect = displayItem.isMultiSelect,
            items = dropDownItems.map { dropdownItem ->
                BottomSheetChoiceListItemData(
                    dropdownItem.displayValue,
                    dropdownItem.value,
                    dropdownItem.isChecked
                )
            }
        )
        // The sheet gets the checked flags as they were when this composition ran.
        BottomSheet(bottomSheetData, onCloseDropDown, onValueSelected)
    }
}

@Composable
fun ChoiceListPreview() {
    val checkedDropdownData = listOf(
        CustomFieldDropdownItem().apply {
            isChecked = true
            value = 1
            displayValue = "One"
        },
        CustomFieldDropdownItem().apply {
            isChecked = true
            value = 2
            displayValue = "Two"
        },
        CustomFieldDropdownItem().apply {
            isChecked = false
            value = 3
            displayValue = "Three"
        }
    )
    val unCheckedDropdownData = listOf(
        CustomFieldDropdownItem().apply {
            isChecked = false
            value = 1
            displayValue = "One"
        },
        CustomFieldDropdownItem().apply {
            isChecked = false
            value = 2
            displayValue = "Two"
        },
        CustomFieldDropdownItem().apply {
            isChecked = false
            value = 3
            displayValue = "Three"
        }
    )
    val checkedListItem = TypeViewCodedValueDisplayItem(
        "abc",
        "abc",
        "abc",
        "checked",
        "1",
        null,
        null,
        "1",
        unCheckedDropdownData,
        false

    )
    val unCheckedListItem = TypeViewCodedValueDisplayItem(
        "abc",
        "abc",
        "abc",
        "unchecked",
        "1",
        null,
        null,
        "1",
        checkedDropdownData,
        false

    )
    // Both preview rows share one FocusRequester, so clicking either row requests focus through
    // the same requester.
    val focusRequester = remember { FocusRequester() }
    ModusTheme {
        Column(modifier = Modifier.padding(24.dp)) {
            Row {
                // dropdownVisible is false in both preview rows, so only the collapsed rows render
                // and no sheet appears.
                ChoiceListView(
                    checkedListItem.value,
                    focusRequester,
                    checkedListItem,
                    false,
                    {},
                    {},
                    {}
                )
            }
            SpacerH()
            Row {
                ChoiceListView(
                    unCheckedListItem.value,
                    focusRequester,
                    unCheckedListItem,
                    false,
                    {},
                    {},
                    {}
                )
            }
        }
    }
}
