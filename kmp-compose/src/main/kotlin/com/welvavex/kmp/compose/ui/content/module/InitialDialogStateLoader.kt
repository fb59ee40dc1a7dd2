/*
 * Shows a progress dialog with a loading message while the initial create-feature dialog state is
 * fetched. It then hides the dialog and passes the state to the dialog delegate, so the delegate
 * starts only after loading ends.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update

internal class InitialDialogStateLoader(private val owner: ModuleViewModel) {
    suspend operator fun invoke() {
        owner._uiState.update {
            it.copy(showProgressDialog = true, progressMessage = text(SharedRes.strings.loading_asset_types))
        }
        val dialogState = owner.createFeatureHelper.getInitialDialogState()
        owner._uiState.update {
            it.copy(showProgressDialog = false)
        }
        owner.createFeatureDialogDelegate.initDialogState(dialogState)
    }
}
