/*
 * Sends DomainItemEvents.OnSaveAsLocalDraftEvent to the supplied event callback; it takes no other
 * input and returns nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

private fun raiseSaveAsLocalDraftFromDisplayGroupSelection(
    onRaiseEvent: (DomainItemEvents) -> Unit
) {
    onRaiseEvent(
        DomainItemEvents.OnSaveAsLocalDraftEvent
    )
}
