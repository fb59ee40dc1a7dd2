/*
 * Opens the display group sheet: sets its visibility flag, animates the sheet open, then raises
 * the navigation event.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun SheetState.openDisplayGroupSheet(
    raiseEvent: (DomainItemEvents) -> Unit,
    showDisplayGroupSheet: MutableState<Boolean>,
) {
    showDisplayGroupSheet.value = true
    this.show()
    // Raised only after show() returns, so a cancelled show skips the event.
    raiseEvent(DomainItemEvents.OnOpenDisplayGroupNavigationEvent)
}
