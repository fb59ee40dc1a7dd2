/*
 * Raises OnSaveAsLocalDraftEvent once through raiseEvent, the same event the other save-as-draft
 * functions emit.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

internal suspend fun saveAsLocalDraftFromDisplayGroupTab(
    raiseEvent: (DomainItemEvents) -> Unit
) {
    raiseEvent(DomainItemEvents.OnSaveAsLocalDraftEvent)
}
