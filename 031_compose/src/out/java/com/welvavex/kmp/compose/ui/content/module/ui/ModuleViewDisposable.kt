/*
 * Compose disposal result that calls setActiveScreen(false) on the module view model when its
 * effect leaves composition.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.DisposableEffectResult

import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

class ModuleViewDisposable(
    private val moduleViewModel: ModuleViewModel
) : DisposableEffectResult {

    override fun dispose() {
        moduleViewModel.setActiveScreen(false)
    }

}
