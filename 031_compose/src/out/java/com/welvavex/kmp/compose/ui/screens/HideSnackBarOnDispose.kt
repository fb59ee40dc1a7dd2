/*
 * Disposal handle for a Compose DisposableEffect that raises HideSnackBar when the effect is
 * disposed.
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
