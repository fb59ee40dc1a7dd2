/*
 * Renders a coded-value field whose value is a collection of chosen codes, as a bordered card with
 * a header row and an expandable list of the chosen entries. Dropdown items count as selected when
 * their value's toString matches that of some current value, so 1 and "1" match. The caller owns
 * dropdownVisible: onClick asks it to open the picker, and while it is true a BottomSheet is shown
 * whose picks go back out through onValueSelected. Two effects react to changes: one expands the
 * list when the selection count changes, the other shows an info snackbar when the picker closes.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.IconButton
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.rounded.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel

/**
 * Declared on RowScope so the card can take weight(1f) and share the row with its siblings.
 */
@Composable
private fun RowScope.ChoiceListView(
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any?) -> Unit,
    isReadOnly: Boolean = false
) {
    val fieldLabel = displayItem.label
    val dropdownItems = displayItem.dropdownItems
    // A value that is not a Collection, including null or a single scalar such as "A", counts as
    // no selection, and the label then shows (0).
    val currentValues = (displayItem.value as? Collection<*>) ?: emptyList<Any>()

    // Follows dropdownItems order, not the order of currentValues. A current value with no
    // matching item is neither listed nor counted, and null dropdownItems gives an empty list.
    val selectedItems = dropdownItems?.filter { item ->
        currentValues.any { it?.toString() == item.value?.toString() }
    } ?: emptyList()

    // Saveable, so the expanded state is kept across state restoration.
    var expanded by rememberSaveable { mutableStateOf(false) }

    // Expand whenever the selection changes and isn't empty
    LaunchedEffect(selectedItems.size) {
        if (selectedItems.isNotEmpty()) {
            expanded = true
        }
    }

    val snackBarDelegate = LocalSnackbarProvider.current
    // Starts false, so the first run can never show the snackbar. For example, opening runs the
    // effect with true against false and shows nothing; closing then runs it with false against
    // true and shows the message.
    var previousDropdownVisible by remember { mutableStateOf(false) }

    // Show the info message once the dropdown closes with items selected
    LaunchedEffect(dropdownVisible) {
        val msgKey = if (displayItem.isMultiSelect) "MULTI_SELECT" else "SINGLE_SELECT"
        // A missing key or a null map gives null, which suppresses the snackbar.
        val msgText = displayItem.listDataInfoMessage?.get(msgKey) as String?

        if (previousDropdownVisible && !dropdownVisible && selectedItems.isNotEmpty() && msgText != null) {
            snackBarDelegate.showSnackbar(
                message = msgText,
                type = SnackbarType.INFO,
                action = true,
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 75.dp)
            )
        }

        // Update previous state
        previousDropdownVisible = dropdownVisible
    }

    Column(
        modifier = Modifier
            .weight(1f)
            .border(width = 2.dp, brush = SolidColor(ModusTheme.colors.outline), shape = RoundedCornerShape(8.dp))
    ) {
        // A tap always requests focus, but it toggles the list only when something is selected;
        // with nothing selected the list stays as it is.
        val edittextMod = Modifier
            .fillMaxWidth()
            .border(1.dp, ModusTheme.colors.surface, RoundedCornerShape(8.dp))
            .background(ModusTheme.colors.surface)
            .height(48.dp)
            .clickable {
                focusRequester.requestFocus()
                if (selectedItems.isNotEmpty()) {
                    val newExpandedState = !expanded
                    expanded = newExpandedState
                }
            }
            .focusable()
            .kmpTestTag("choiceListViewTriggerButton")

        Row(
            modifier = edittextMod,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Expand/collapse icon
            Icon(
                imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = if (expanded) "Collapse" else "Expand",
                modifier = Modifier.padding(start = 8.dp).kmpTestTag(
                    if (isReadOnly)
                        "readOnlyChoiceListViewExpandIcon" else "choiceListViewExpandIcon"
                ),
                tint = ModusTheme.colors.onSurface
            )

            // Field label - tappable to open dropdown
            FieldLabel(
                text = "$fieldLabel (${selectedItems.size})",
                testTag = "choiceListViewLabel",
                mandatory = displayItem.mandatory,
                isEditable = !displayItem.isReadOnlyView,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 4.dp),
                onClick = onClick,
            )
            // isReadOnly hides this button, while the label's editability follows
            // displayItem.isReadOnlyView instead.
            if (!isReadOnly) {
                // Add button - open dropdown to select items
                val hasDropdownItems = dropdownItems?.isNotEmpty() ?: false
                // Disabled when dropdownItems is null or empty, and the guard inside onClick
                // checks the same flag again.
                IconButton(
                    onClick = {
                        focusRequester.requestFocus()
                        if (hasDropdownItems) {
                            onClick()
                        }
                    },
                    modifier = Modifier.kmpTestTag("choiceListViewAddButton"),
                    enabled = hasDropdownItems,
                    content = {
                        Icon(
                            imageVector = Icons.Rounded.Add,
                            contentDescription = "Add",
                            tint = ModusTheme.colors.onSurface
                        )
                    })
            }
        }
        // Selected items list (only when expanded and items are selected)
        if (expanded && selectedItems.isNotEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth().kmpTestTag("choiceListViewSelectedItems")
            ) {
                selectedItems.forEach { item ->
                    key(item.value) {
                        if (isReadOnly) {
                            ChoiceListReadOnlyItem(displayName = item.displayValue)
                        } else {
                            ChoiceListSelectedItem(
                                displayName = item.displayValue,
                                onRemove = {
                                    val newValues = currentValues.filter { existing ->
                                        existing != null && existing.toString() != item.value.toString()
                                    }
                                    onValueSelected(newValues)
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    // Bottom sheet for selection
    if (dropdownVisible) {
        // Selection is marked with the same toString comparison used above. If the builder yields
        // null, the function returns here and no sheet is shown, while the card above has already
        // been emitted.
        val listData = buildBottomSheetContentData(
            items = dropdownItems,
            displayItem = displayItem,
            isMultiSelect = displayItem.isMultiSelect,
            isItemSelected = { item ->
                currentValues.any { it?.toString() == item.value?.toString() }
            }
        ) ?: return

        BottomSheet(
            listData = listData,
            onClose = onCloseDropDown,
            onValueSelected = { selected ->
                if (!displayItem.isMultiSelect) {
                    // Single-select wraps the one pick in a list, and null becomes an empty list,
                    // so the caller always receives a collection. Multi-select passes the result
                    // through unchanged.
                    onValueSelected(selected?.let { listOf(selected) } ?: emptyList<Any>())
                } else {
                    onValueSelected(selected)
                }
            }
        )
    }
}
