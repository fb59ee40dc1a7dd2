package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

internal suspend fun hideDpdDocumentTreeSheet(
    dpdDocumentTreeSheetState: SheetState,
    raiseEvent: (DomainItemEvents) -> Unit
) {
    // Hide the sheet, then sync the UI state with its visibility
    dpdDocumentTreeSheetState.hide()
    // Runs only after hide() returns, so a cancelled hide never raises this event.
    raiseEvent(DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent(false))
}
