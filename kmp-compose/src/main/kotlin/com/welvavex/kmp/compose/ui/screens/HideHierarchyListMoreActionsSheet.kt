/*
 * Hides the given sheet, then clears the view model's more-options flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

@OptIn(ExperimentalMaterial3Api::class)
internal class HideHierarchyListMoreActionsSheet(
    private val hierarchyListMoreActionsSheetState: SheetState,
    private val viewModel: DomainItemViewModel,
) {
    suspend operator fun invoke() {
        hierarchyListMoreActionsSheetState.hide()
        // Cleared only once the hide animation finishes; if hide() is cancelled, this call is
        // skipped.
        viewModel.updateShowHierarchyListMoreOptionsSheet(false)
    }
}
