/*
 * Raises OnSaveAsLocalDraftEvent once through raiseEvent; whoever handles that event does the
 * saving.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

internal suspend fun saveAsLocalDraftFromNavigationButton(
    raiseEvent: (DomainItemEvents) -> Unit
) {
    raiseEvent(DomainItemEvents.OnSaveAsLocalDraftEvent)
}
