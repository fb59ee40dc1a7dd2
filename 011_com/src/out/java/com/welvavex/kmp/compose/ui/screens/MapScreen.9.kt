/*
 * Builds the dialogs of a map screen and links each dialog's callbacks to a MapViewModel. The
 * discard-changes dialog clears the model's dialog state on any result and also calls onBack on a
 * positive action. The list dialog passes item selections to the model's drill-down helper,
 * running in viewModelScope, and passes results to handleDialogActions. Each callback is
 * remembered against its inputs, so DialogComposable gets the same lambda until one of those
 * inputs changes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import moe.tlaster.precompose.viewmodel.viewModelScope

class MapScreen(mapViewModel: MapViewModel,

                private val onWebMapAccessLearnMoreClick: (String) -> Unit,

                ) {

    @Composable
    private fun discardChangesDialog(
        state: DialogState,
        mapViewModel: MapViewModel,
        onBack: () -> Unit,
    ) {
        // Keyed on mapViewModel and onBack, so a new handler is built only when either of them
        // changes.
        val onResult: (DialogState) -> Unit = remember(mapViewModel, onBack) {
            { result: DialogState ->
                // Any result closes the dialog; only the confirming action also navigates back.
                when (result.performedAction) {
                    DialogAction.POSITIVE -> {
                        mapViewModel.updateDiscardChangesDialogState(null)
                        onBack()
                    }
                    else -> {
                        mapViewModel.updateDiscardChangesDialogState(null)
                    }
                }
            }
        }
        DialogComposable(
            dialogState = state,
            onDialogResult = onResult,
        )
    }


    @Composable
    private fun listDialogContent(
        state: DialogState,
        mapViewModel: MapViewModel,
        onNavigateForResult: (String, NavigationOptions) -> Unit,
        onSave: (DialogState) -> Unit,
    ) {
        // State is a key as well, so a selection always reports the dialog state that is showing
        // now; a null item sends a null id.
        val onSelect = remember(mapViewModel, state, onNavigateForResult) {
            { item: DialogListContentItem?, extraData: Map<String, Any> ->
                mapViewModel.actionsDrillDownHelper.onDialogListItemSelected(
                    state = state,
                    id = item?.itemId,
                    extraData = extraData,
                    callback = createFunWithCast(onNavigateForResult),
                    scope = mapViewModel.viewModelScope,
                )
            }
        }
        // Results are handed with onSave to the model, which decides what each action does.
        val onResult = remember(mapViewModel, onSave) {
            { r: DialogState -> mapViewModel.handleDialogActions(r, onSave) }
        }
        DialogComposable(
            dialogState = state,
            onListItemSelected = onSelect,
            onDialogResult = onResult,
        )
    }

    private fun webMapAccessRestrictedDialogState(
        state: State<MapViewModel.WebMapAccessRestrictedDialogState>,
    ): MapViewModel.WebMapAccessRestrictedDialogState {
        // Returns the value the state holds at the moment of the call.
        return state.value
    }

}
