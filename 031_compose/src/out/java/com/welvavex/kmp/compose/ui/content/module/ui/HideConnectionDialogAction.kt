/*
 * Wraps the module view model's call that hides the needs-connection dialog as a suspending,
 * invokable action.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

class HideConnectionDialogAction(
    private val moduleViewModel: ModuleViewModel
) {
    suspend operator fun invoke() {
        moduleViewModel.hideActionNeedsConnectionDialog()
    }
}
