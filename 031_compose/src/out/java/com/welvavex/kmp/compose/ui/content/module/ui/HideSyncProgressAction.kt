/*
 * A suspending helper that asks the given view model to hide sync progress.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

internal suspend fun hideSyncProgressAction(moduleViewModel: ModuleViewModel) {
    moduleViewModel.hideSyncProgress()
}
