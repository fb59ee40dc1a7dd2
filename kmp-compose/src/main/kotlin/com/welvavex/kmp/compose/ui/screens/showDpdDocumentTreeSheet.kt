/*
 * Opens the sheet only while showDPDDocumentPicker is true; when it is false, the sheet is left as
 * it is.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

internal suspend fun showDpdDocumentTreeSheet(
    dpdDocumentTreeSheetState: SheetState,
    showDPDDocumentPicker: State<Boolean>
) {
    if (showDPDDocumentPicker.value) {
        dpdDocumentTreeSheetState.show()
    }
}
