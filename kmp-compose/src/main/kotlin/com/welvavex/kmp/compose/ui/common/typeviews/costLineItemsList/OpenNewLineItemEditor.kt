package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.runtime.MutableState

/**
 * Turns on both flags, list visibility first and then creation mode; neither flag is read or reset
 * here.
 */
private fun openNewLineItemEditor(
    lineItemsToCreateListVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>
) {
    lineItemsToCreateListVisible.value = true
    isCreatingNewValue.value = true
}
