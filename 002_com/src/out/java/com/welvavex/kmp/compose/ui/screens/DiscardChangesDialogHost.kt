/*
 * Shows the discard-changes dialog for the map screen and handles how it closes. Every outcome
 * clears the dialog state in the view model, and only a positive action also navigates back
 * through onBack.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState

@Composable
internal fun discardChangesDialogContainer(
    discardChangesDialogState: DialogState,
    mapViewModel: MapViewModel,
    onBack: () -> Unit
) {
    // The callback is remembered on the view model and onBack, so recompositions pass the same
    // lambda instance unless one of them changes.
    DialogComposable(
        discardChangesDialogState,
        dismissCallback = remember(mapViewModel, onBack) {
            { dialogState: DialogState ->
                when (dialogState.performedAction) {
                    DialogAction.POSITIVE -> {
                        // The dialog state is cleared before onBack runs, so the view model no
                        // longer holds the dialog when navigation starts; a negative action or no
                        // action only clears it.
                        mapViewModel.updateDiscardChangesDialogState(null)
                        onBack()
                    }

                    else -> mapViewModel.updateDiscardChangesDialogState(null)
                }
            }
        }
    )
}
