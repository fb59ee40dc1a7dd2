/*
 * Private helpers read and write Compose MutableState holders for a coded-value choice list shown
 * in a bottom sheet. Row clicks and checkbox changes both go through applyChecked, which sets the
 * local checked state, then the item's flag, then calls the caller's callback. onSheetHidden calls
 * onClose only when the SheetState reports the sheet as not visible.
 * CodedValueChoiceListSheetContent wraps CodedValueChoiceListView in a Box that fills the full
 * width and 95% of the height.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent

// State accessors used by CodedValueChoiceListView.

private fun setTriState(triState: MutableState<ToggleableState>, state: ToggleableState) {
    // Writing a MutableState value makes composables that read it recompose.
    triState.value = state
}

private fun getCheckedCount(checkedCount: MutableState<Int>): Int {
    return checkedCount.value
}

private fun setCheckedCount(checkedCount: MutableState<Int>, count: Int) {
    checkedCount.value = count
}

private fun getSearchText(searchText: MutableState<String>): String {
    return searchText.value
}

private fun setSearchText(searchText: MutableState<String>, s: String) {
    searchText.value = s
}

// ========== Multi-Select Item ==========

// Click on the row flips the current checked state.
private fun toggleChecked(
    checkedState: MutableState<Boolean>,
    item: BottomSheetChoiceListItemData,
    onCheckedChange: (Boolean) -> Unit
) {
    // The current value is negated, so a click on an unchecked row passes true and a click on a
    // checked row passes false.
    applyChecked(item, onCheckedChange, checkedState, !getCheckedState(checkedState))
}

// Change coming from the checkbox itself.
private fun onCheckedChange(
    item: BottomSheetChoiceListItemData,
    onCheckedChange: (Boolean) -> Unit,
    checkedState: MutableState<Boolean>,
    checked: Boolean
) {
    applyChecked(item, onCheckedChange, checkedState, checked)
}

private fun getCheckedState(checkedState: MutableState<Boolean>): Boolean {
    return checkedState.value
}

private fun setCheckedState(checkedState: MutableState<Boolean>, checked: Boolean) {
    checkedState.value = checked
}

// Keeps the local state, the item and the caller in sync.
private fun applyChecked(
    item: BottomSheetChoiceListItemData,
    onCheckedChange: (Boolean) -> Unit,
    checkedState: MutableState<Boolean>,
    newChecked: Boolean
) {
    // All three targets get the same newChecked value, so they agree after this call, and the
    // callback runs only after state and item already hold it.
    setCheckedState(checkedState, newChecked)
    item.setChecked(newChecked)
    onCheckedChange(newChecked)
}

// ========== Bottom Sheet ==========

// Completion handler of the hide animation: closes only once the sheet is really gone.
private fun onSheetHidden(sheetState: SheetState, onClose: () -> Unit, cause: Throwable?) {
    // The cause argument is ignored, so isVisible alone decides whether onClose runs.
    if (!sheetState.isVisible) {
        onClose()
    }
}

@Composable
private fun CodedValueChoiceListSheetContent(
    content: BottomSheetContent.CodedValueChoiceListContent,
    closeSheet: () -> Unit,
    onValueSelected: (Any) -> Unit
) {
    // fillMaxHeight(0.95f) limits the content to 95% of the available height, for example 760 px
    // of 800 px.
    Box(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.95f)) {
        CodedValueChoiceListView(content, closeSheet, onValueSelected)
    }
}
