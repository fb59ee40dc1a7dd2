/*
 * Disposal handle for a Compose DisposableEffect that removes this view model from
 * SyncEventListeners when disposed; the same view model instance is the key used for removal.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

class SyncListenerOnDispose(
    private val viewModel: DomainItemViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        // Unregister sync progress listener when leaving domain item screen
        SyncEventListeners.unregisterListener(viewModel)
    }
}
