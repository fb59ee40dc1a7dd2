/*
 * Hides the hierarchy more-options sheet, then tells the view model to clear its show flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun BottomSheetScaffoldState.hideHierarchyMoreOptionsSheet(viewmodel: DomainItemViewModel) {
    bottomSheetState.hide()
    // Runs only after hide() returns, so a cancelled hide leaves the flag set.
    viewmodel.updateShowHierarchyListMoreOptionsSheet(false)
}
