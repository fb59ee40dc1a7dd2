/*
 * Serves as a DisposableEffect result that, on disposal, removes the held view model from
 * SyncEventListeners, undoing a registration made when the effect started.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

class SyncListenerOnDispose(
    private val viewModel: DomainItemViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // Unregister from singleton when composable is disposed
        SyncEventListeners.unregisterListener(viewModel)
    }
}
