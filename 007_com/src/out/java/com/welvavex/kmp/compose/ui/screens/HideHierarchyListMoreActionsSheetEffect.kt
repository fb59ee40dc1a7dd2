/*
 * Hides the hierarchy-list more-actions sheet, then clears the matching flag in the view model.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

@OptIn(ExperimentalMaterial3Api::class)
suspend fun HideHierarchyListMoreActionsSheetEffect(
    hierarchyListMoreActionsSheetState: SheetState,
    viewModel: DomainItemViewModel
) {
    hierarchyListMoreActionsSheetState.hide()
    // Runs only after hide() has returned, so the flag stays true until the sheet has finished
    // closing.
    viewModel.updateShowHierarchyListMoreOptionsSheet(false)
}
