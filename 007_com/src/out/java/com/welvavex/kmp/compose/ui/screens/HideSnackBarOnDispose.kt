/*
 * Disposal handle for a Compose disposable effect: when the effect is disposed, it raises the
 * HideSnackBar event through the callback.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

class HideSnackBarOnDispose internal constructor(
    private val raiseEvent: (DomainItemEvents) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        raiseEvent(DomainItemEvents.HideSnackBar)
    }
}
