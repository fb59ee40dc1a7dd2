/*
 * Sets the display-group flag, opens its sheet and then raises the open-navigation event.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

@OptIn(ExperimentalMaterial3Api::class)
suspend fun ShowDisplayGroupSheetEffect(
    displayGroupSheetState: SheetState,
    raiseEvent: (DomainItemEvents) -> Unit,
    showDisplayGroupSheet: MutableState<Boolean>
) {
    showDisplayGroupSheet.value = true
    displayGroupSheetState.show()
    // Raised only after show() has returned, so the event follows a fully opened sheet.
    raiseEvent.invoke(DomainItemEvents.OnOpenDisplayGroupNavigationEvent)
}
