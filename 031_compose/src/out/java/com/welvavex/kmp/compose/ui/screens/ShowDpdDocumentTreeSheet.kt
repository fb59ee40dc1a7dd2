package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

/**
 * Suspends until the sheet's show animation completes; a false flag leaves the sheet state
 * untouched.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun showDpdDocumentTreeSheet(
    dpdDocumentTreeSheetState: SheetState,
    showDpdDocumentPicker: State<Boolean>,
) {
    // Only open the sheet when the document picker was requested.
    if (showDpdDocumentPicker.value) {
        dpdDocumentTreeSheetState.show()
    }
}
