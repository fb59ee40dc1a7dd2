/*
 * Passes OnSaveAsLocalDraftEvent to the given raiseEvent callback and does nothing else.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

private fun raiseSaveAsLocalDraftFromNavigationButton(raiseEvent: (DomainItemEvents) -> Unit) {
    raiseEvent(DomainItemEvents.OnSaveAsLocalDraftEvent)
}
