/*
 * Hides a scaffold's bottom sheet, then clears the view model's more-options flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

private suspend fun hideBottomSheet(
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    viewModel: DomainItemViewModel
) {
    bottomSheetScaffoldState.bottomSheetState.hide()
    // Runs only once the suspending hide() returns.
    viewModel.updateShowHierarchyListMoreOptionsSheet(false)
}
