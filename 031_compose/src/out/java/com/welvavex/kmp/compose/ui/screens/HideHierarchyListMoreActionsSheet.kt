package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

/**
 * Closes the Hierarchy List more actions sheet and clears its UI flag.
 * @param hierarchyListMoreActionsSheetState sheet state used to hide the bottom sheet.
 * @param viewModel DomainItemViewModel used to update sheet visibility state.
 */
suspend fun hideHierarchyListMoreActionsSheet(
    hierarchyListMoreActionsSheetState: SheetState,
    viewModel: DomainItemViewModel
) {
    // hide() suspends until the sheet's hide animation ends; if it is cancelled, the flag below
    // stays true.
    hierarchyListMoreActionsSheetState.hide()
    // Cleared only after the sheet has finished hiding.
    viewModel.updateShowHierarchyListMoreOptionsSheet(false)
}
