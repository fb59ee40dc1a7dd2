/*
 * Renders pieces of a coded-value type view: removable cards for items already chosen, read-only
 * cards for display, and a single-select dropdown that opens a bottom sheet. The dropdown view
 * always shows its trigger row, but shows the sheet only while the caller passes dropdownVisible
 * as true. Opening, closing and selection are all reported through callbacks, so the caller owns
 * the visibility state.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.modus.ModusIconTextButton
import com.welvavex.kmp.compose.modus.ModusIcons
import com.welvavex.kmp.compose.modus.ModusListTile
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * Card for one chosen item whose close button calls onDelete; long titles wrap up to five lines.
 */
@Composable
private fun ChoiceListSelectedItem(
    displayName: String,
    onDelete: () -> Unit,
) {
    ModusCard(
        Modifier
            .fillMaxHeight()
            .background(ModusTheme.colors.surface_0)
            .padding(start = 8.dp, end = 8.dp, bottom = 5.dp),
        {},
        "choiceListSelectedItemCard_$displayName",
        ModusTheme.shapes.roundedCorner,
        null,
        5.dp,
    ) {
        ModusListTile(
            title = displayName,
            trailingContent = {
                ModusIconTextButton(
                    icon = ModusIcons.Lg.Close,
                    contentDesc = "Remove Coded Value Item",
                    onClick = onDelete,
                )
            },
            titleMaxLines = 5,
        )
    }
}

/**
 * Same card layout with no delete action, filling the width instead of the height.
 */
@Composable
private fun ChoiceListReadOnlyItem(
    displayName: String,
) {
    ModusCard(
        Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface_0)
            .padding(start = 8.dp, end = 8.dp, bottom = 5.dp),
        {},
        "choiceListReadOnlyItemCard_$displayName",
        ModusTheme.shapes.roundedCorner,
        null,
        5.dp,
    ) {
        ModusListTile(
            title = displayName,
            titleMaxLines = 5,
        )
    }
}

@Composable
private fun RowScope.SingleSelectDropdownView(
    label: String,
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any?) -> Unit,
) {
    val items = displayItem.dropdownItems
    DropdownTriggerRow(
        label = label,
        focusRequester = focusRequester,
        isEmpty = items.isNullOrEmpty(),
        onClick = onClick,
        modifier = Modifier.weight(1f),
    )
    if (dropdownVisible) {
        // If no sheet data can be built, the function returns early, so no sheet appears even
        // while dropdownVisible is true.
        val data = buildBottomSheetContentData(items, displayItem, false) ?: return
        BottomSheet(
            listData = data,
            onClose = onCloseDropDown,
            onValueSelected = onValueSelected,
        )
    }
}
