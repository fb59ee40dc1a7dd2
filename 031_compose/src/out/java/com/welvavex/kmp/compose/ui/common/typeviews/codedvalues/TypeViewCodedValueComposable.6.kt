/*
 * Renders a coded-value choice field as a column holding a tappable trigger row and, once a value
 * is set, a right-aligned details label. When the caller sets dropdownVisible, it builds sheet
 * data from the display item's dropdown items and shows them in a bottom sheet. Closing and
 * selection are passed back through onCloseDropDown and onValueSelected.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
private fun RowScope.ChoiceListViewWithDetails(
    label: String,
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any?) -> Unit
){
    // Items may be null, and the trigger row treats null and empty the same way.
    val items = displayItem.dropdownItems

    Column {

        DropdownTriggerRow(
            label = label,
            focusRequester = focusRequester,
            isEmpty = items.isNullOrEmpty(),
            onClick = onClick
        )

        // A details line is shown only once a value is set
        if (displayItem.value != null) {
                Row() {
                    // The weight of 1f makes the text fill the row, so the End alignment pushes it
                    // to the right edge.
                    Text(
                        modifier = kmpTestTag(
                            Modifier
                                .weight(1f)
                                .padding(start = 5.dp, end = 16.dp),
                            "detailsText"
                        ),
                        text = text(SharedRes.strings.details),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.End,
                        style = ModusTheme.typography.body1
                    )

                }
        }
    }
    // The sheet is emitted after the Column, as a sibling in the caller's row rather than inside
    // the column.
    if (dropdownVisible) {
        // If the builder returns null, the early return skips the sheet, and nothing opens even
        // though dropdownVisible is true.
        val listData = buildBottomSheetContentData(
            items,
            displayItem,
            displayItem.isMultiSelect,
            true
        ) ?: return

        BottomSheet(listData = listData, onClose = onCloseDropDown, onValueSelected = onValueSelected)
    }
}
