/*
 * Disposal result that raises DomainItemEvents.HideSnackBar through the given callback when the
 * enclosing effect is disposed.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

class HideSnackBarOnDispose(
    private val raiseEvent: (DomainItemEvents) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        raiseEvent.invoke(DomainItemEvents.HideSnackBar)
    }
}
