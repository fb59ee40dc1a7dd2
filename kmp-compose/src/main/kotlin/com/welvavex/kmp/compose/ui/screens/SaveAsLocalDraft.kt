/*
 * Sends the save-as-local-draft event through the receiving event callback.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

internal suspend fun ((DomainItemEvents) -> Unit).saveAsLocalDraft() {
    this.invoke(DomainItemEvents.OnSaveAsLocalDraftEvent)
}
