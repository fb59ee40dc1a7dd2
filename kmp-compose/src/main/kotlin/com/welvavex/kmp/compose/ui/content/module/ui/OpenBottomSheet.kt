/*
 * Shows the bottom sheet by setting its shared flag true.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState

private fun openBottomSheet(showBottomSheet: MutableState<Boolean>) {
    showBottomSheet.value = true
}
