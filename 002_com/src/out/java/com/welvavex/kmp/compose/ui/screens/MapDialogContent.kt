package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * This composable function represents the UI dialog content
 *
 * @param dialogState dialog state
 * @param mapViewModel map view model that handles the dialog selections and actions
 * @param onNavigateForResult callback used to navigate and obtain a domain item result
 * @param onSave callback passed to the dialog action handling
 */
@Composable
internal fun MapDialogContent(
    dialogState: DialogState,
    mapViewModel: MapViewModel,
    onNavigateForResult: suspend (String) -> Any?,
    onSave: (Any?) -> Unit,
) {
    // Keyed on every value the lambda captures, so a new dialog state or navigation callback gives
    // a fresh handler; otherwise the same instance survives recomposition. Each selection wraps
    // the callback in a new ResultCastingLambda.
    val onSelect = remember(mapViewModel, dialogState, onNavigateForResult) {
        { dialogListItem: DialogListContentItem?, argumentsToDropDown: Map<*, *> ->
            mapViewModel.actionsDrillDownHelper.onDialogListItemSelected(
                dialogState,
                dialogListItem?.itemId,
                argumentsToDropDown,
                ResultCastingLambda(onNavigateForResult),
                mapViewModel.viewModelScope
            )
        }
    }

    // dialogState is not a key here because it arrives as the action argument.
    val onAction = remember(mapViewModel, onSave) {
        { action: DialogState ->
            mapViewModel.handleDialogActions(action, onSave)
        }
    }

    DialogComposable(
        dialogState = dialogState,
        onSelect = onSelect,
        onAction = onAction,
    )
}
