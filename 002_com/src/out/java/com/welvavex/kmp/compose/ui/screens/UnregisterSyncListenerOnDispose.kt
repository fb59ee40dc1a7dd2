/*
 * Disposal handle for a Compose effect that removes the view model from the shared sync listener
 * registry.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

/**
 * Unregisters the sync listener when the effect is disposed
 */
internal class UnregisterSyncListenerOnDispose(
    private val viewModel: DomainItemViewModel
) : DisposableEffectResult {

    /**
     * Runs when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        SyncEventListeners.unregisterListener(viewModel)
    }
}
