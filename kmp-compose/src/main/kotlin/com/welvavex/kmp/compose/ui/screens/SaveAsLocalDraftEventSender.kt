/*
 * Callable that passes the fixed save-as-local-draft event to the injected raiseEvent callback.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

internal class SaveAsLocalDraftEventSender(
    private val raiseEvent: (DomainItemEvents) -> Unit,
) {
    suspend operator fun invoke() = raiseEvent(DomainItemEvents.OnSaveAsLocalDraftEvent)
}
