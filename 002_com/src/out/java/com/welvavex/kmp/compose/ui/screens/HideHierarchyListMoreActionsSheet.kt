/*
 * Hides a standalone sheet, then clears the view model's more-options flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

private suspend fun hideHierarchyListMoreActionsSheet(
    hierarchyListMoreActionsSheetState: SheetState,
    viewModel: DomainItemViewModel
) {
    hierarchyListMoreActionsSheetState.hide()
    // Not reached if the suspending hide() is cancelled.
    viewModel.updateShowHierarchyListMoreOptionsSheet(false)
}
