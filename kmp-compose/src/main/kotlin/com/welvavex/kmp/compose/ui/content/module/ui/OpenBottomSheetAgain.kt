/*
 * Sets the bottom sheet flag true, whatever its prior value.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState

private fun openBottomSheetAgain(showBottomSheet: MutableState<Boolean>) {
    showBottomSheet.value = true
}
