package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

/**
 * Hides the snackbar when the effect is disposed
 */
internal class HideSnackBarOnDispose(
    private val raiseEvent: (DomainItemEvents) -> Unit
) : DisposableEffectResult {

    /**
     * Runs when the effect leaves composition or its keys change, so the snackbar is hidden with
     * the screen.
     */
    override fun dispose() {
        raiseEvent(DomainItemEvents.HideSnackBar)
    }
}
