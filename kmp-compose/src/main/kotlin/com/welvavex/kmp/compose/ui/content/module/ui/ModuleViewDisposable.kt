/*
 * Result for a Compose DisposableEffect: disposing it marks the module view model's screen as
 * inactive.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.DisposableEffectResult
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

internal class ModuleViewDisposable(private val moduleViewModel: ModuleViewModel) :
    DisposableEffectResult {
    override fun dispose() {
        moduleViewModel.setActiveScreen(isActive = false)
    }
}
