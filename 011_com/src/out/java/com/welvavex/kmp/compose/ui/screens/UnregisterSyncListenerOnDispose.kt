/*
 * Disposal result that removes the given view model from SyncEventListeners once the owning
 * disposable effect is disposed.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

class UnregisterSyncListenerOnDispose(
    private val viewModel: DomainItemViewModel
) : DisposableEffectResult {
    override fun dispose() {
        SyncEventListeners.unregisterListener(viewModel)
    }
}
