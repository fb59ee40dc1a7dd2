/*
 * Hides the scaffold's bottom sheet, then clears the view model's hierarchy-list more-options
 * flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

@OptIn(ExperimentalMaterial3Api::class)
suspend fun HideBottomSheetEffect(
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    viewModel: DomainItemViewModel
) {
    bottomSheetScaffoldState.bottomSheetState.hide()
    // Runs only after hide() has returned, so the flag stays set while the sheet animates away.
    viewModel.updateShowHierarchyListMoreOptionsSheet(false)
}
