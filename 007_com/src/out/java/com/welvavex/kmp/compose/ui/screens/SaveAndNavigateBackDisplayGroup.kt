package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

/**
 * Saves the current domain item as a local draft and navigates to the previous display group.
 */
private fun saveAndNavigateBackDisplayGroup(raiseEvent: (event: DomainItemEvents) -> Unit) {
    // The save event is raised before the navigation event, so the save is requested first.
    raiseEvent(DomainItemEvents.OnSaveAsLocalDraftEvent)
    raiseEvent(DomainItemEvents.OnBackDisplayGroupNavigationEvent)
}
