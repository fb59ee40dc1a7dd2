package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

/**
 * Only raises the event; saving is left to its handler.
 */
fun saveAsLocalDraftEvent(raiseEvent: (DomainItemEvents) -> Unit) {
    //save as local draft event
    raiseEvent(DomainItemEvents.OnSaveAsLocalDraftEvent)
}
