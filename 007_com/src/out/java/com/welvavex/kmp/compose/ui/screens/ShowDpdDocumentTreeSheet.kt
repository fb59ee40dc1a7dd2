package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

/**
 * Does nothing when the flag is false; this function never hides the sheet.
 */
private suspend fun DomainItemScreen.showDpdDocumentTreeSheet(showDPDDocumentPicker: State<Boolean>,
                                                                      dpdDocumentTreeSheetState: SheetState) {
    // If the picker should now be shown, expand the bottom sheet
    if (showDPDDocumentPicker.value) dpdDocumentTreeSheetState.show()
}
