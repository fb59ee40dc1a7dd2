/*
 * Shows a loading state while the initial create-feature dialog state is fetched, clears the
 * loading flag, then passes that state to the dialog delegate.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update

suspend fun ModuleViewModel.loadCreateFeatureDialog() {
    _uiState.update {
        it.copy(loadingMessage = SharedRes.strings.loading_asset_types.text(), isLoading = true)
    }
    val initialDialogState = createFeatureHelper.getInitialDialogState()
    _uiState.update {
        it.copy(isLoading = false)
    }
    createFeatureDialogDelegate.initDialogState(initialDialogState)
}
