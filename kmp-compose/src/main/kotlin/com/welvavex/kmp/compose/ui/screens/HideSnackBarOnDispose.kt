/*
 * Raises DomainItemEvents.HideSnackBar through the given callback when Compose disposes the effect
 * that returned this object.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

class HideSnackBarOnDispose(
    private val raiseEvent: (DomainItemEvents) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        raiseEvent(DomainItemEvents.HideSnackBar)
    }
}
