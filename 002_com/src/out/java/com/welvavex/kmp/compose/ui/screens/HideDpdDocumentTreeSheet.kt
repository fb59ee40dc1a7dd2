package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

/**
 * Hides [sheetState] and then raises, via [raiseEvent], that the DPD document-tree
 * bottom sheet is no longer shown.
 */
suspend fun hideDpdDocumentTreeSheet(
    sheetState: SheetState,
    raiseEvent: (DomainItemEvents) -> Unit,
) {
    // hide() suspends until the sheet is hidden, so the event is raised only afterwards; if hiding
    // is cancelled, no event is raised.
    sheetState.hide()
    raiseEvent(
        DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent(
            false
        )
    )
}
