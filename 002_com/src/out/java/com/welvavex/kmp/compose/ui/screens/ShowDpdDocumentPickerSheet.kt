/*
 * Calls show on the sheet state, suspending until it finishes, only while the
 * showDPDDocumentPicker flag reads true.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

private suspend fun showDpdDocumentPickerSheet(
    dpdDocumentTreeSheetState: SheetState,
    showDPDDocumentPicker: State<Boolean>
) {
    if (showDPDDocumentPicker.value) {
        dpdDocumentTreeSheetState.show()
    }
}
