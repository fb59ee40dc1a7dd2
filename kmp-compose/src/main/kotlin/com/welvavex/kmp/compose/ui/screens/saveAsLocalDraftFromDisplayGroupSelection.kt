/*
 * Raises OnSaveAsLocalDraftEvent once through onRaiseEvent; the body itself calls no suspending
 * function.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

internal suspend fun saveAsLocalDraftFromDisplayGroupSelection(
    onRaiseEvent: (DomainItemEvents) -> Unit
) {
    onRaiseEvent(DomainItemEvents.OnSaveAsLocalDraftEvent)
}
