/*
 * Clears the secondary bottom sheet state by setting its content back to NONE and blanking the
 * selected filter option column name.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState

private fun resetSecondaryBottomSheet(
    secondaryBottomSheetContent: MutableState<AllFiltersSecondaryBottomSheetContent>,
    selectedFilterOptionColumnName: MutableState<String>
) {
    secondaryBottomSheetContent.value = AllFiltersSecondaryBottomSheetContent.NONE
    selectedFilterOptionColumnName.value = ""
}
