/*
 * Closes the DPD document tree bottom sheet. It waits for the sheet to hide, then raises a toggle
 * event with false so the screen state matches.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

private suspend fun DomainItemScreen.hideDpdDocumentTreeSheet(dpdDocumentTreeSheetState: SheetState,
                                                                      raiseEvent: (DomainItemEvents) -> Unit) {
    dpdDocumentTreeSheetState.hide()
    // This runs only after hide() returns, because hide() suspends.
    raiseEvent(DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent(false))
}
