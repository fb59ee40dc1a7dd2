/*
 * Hands OnSaveAsLocalDraftEvent to the supplied raiseEvent callback, keeping no state and
 * returning nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

private fun raiseSaveAsLocalDraftFromNavigationButtonPager(raiseEvent: (DomainItemEvents) -> Unit) {
    raiseEvent(DomainItemEvents.OnSaveAsLocalDraftEvent)
}
