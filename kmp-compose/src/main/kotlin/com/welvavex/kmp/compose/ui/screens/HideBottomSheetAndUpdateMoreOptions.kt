/*
 * Suspending callable that hides the scaffold's bottom sheet, then clears the view model's
 * more-options sheet flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

@OptIn(ExperimentalMaterial3Api::class)
internal class HideBottomSheetAndUpdateMoreOptions(
    private val bottomSheetScaffoldState: BottomSheetScaffoldState,
    private val viewModel: DomainItemViewModel,
) {
    suspend operator fun invoke() {
        bottomSheetScaffoldState.bottomSheetState.hide()
        // Runs only after hide() returns, so a cancelled or failed hide leaves the flag set.
        viewModel.updateShowHierarchyListMoreOptionsSheet(false)
    }
}
