/*
 * Sends the save-as-local-draft event through the supplied callback, without suspending.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

suspend fun SaveAsLocalDraftEffect(raiseEvent: (DomainItemEvents) -> Unit) {
    raiseEvent.invoke(DomainItemEvents.OnSaveAsLocalDraftEvent)
}
