/*
 * Connects the shared DialogComposable to the domain item screen: invoke builds two remembered
 * callbacks and passes them with the dialog state to DialogComposable. A list selection goes to
 * the dialog state's own onItemSelected handler when one is set. Otherwise it falls back to the
 * view model's drill-down helper, which can navigate for a result. A finished dialog is first
 * handed to the view model's dialog-action handling. For a negative action, the state's
 * onCancelled callback then runs as well.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.warn
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Dialog content of the domain item screen: routes list selections and performed
 * dialog actions to the dialog state or the view model.
 */
internal class DomainItemDialogContent(
    private val dialogState: DialogState,
    private val scope: CoroutineScope,
    private val viewModel: DomainItemViewModel,
    private val onNavigateForResult: suspend (String) -> Any?,
    private val onBack: () -> Unit,
    private val onNavigate: (String) -> Unit,
    ) {

    @Composable
    operator fun invoke() {
        // The keys are the values that selectItem reads, so the lambda is rebuilt only when one of
        // them changes.
        val onSelected = remember(dialogState, scope, viewModel, onNavigateForResult) {
            { selectedItem: DialogListContentItem?, extraArgs: Map<ExtraArgKey, Any?> ->
                selectItem(selectedItem, extraArgs)
            }
        }

        // The keys are the values that handleDialogResult passes to the view model; the dialog
        // state itself comes in as the lambda argument.
        val onResult = remember(viewModel, onBack, onNavigate) {
            { selected: DialogState ->
                handleDialogResult(selected)
            }
        }

        DialogComposable(dialogState, onSelected, onResult)
    }

    private fun selectItem(selectedItem: DialogListContentItem?, extraArgs: Map<ExtraArgKey, Any?>) {
        if (dialogState.onItemSelected != null) {
            val onSelected = dialogState.onItemSelected
            if (onSelected != null) {
                onSelected(selectedItem, extraArgs.toMutableMap(), scope)
            }
        } else {
            warn("DomainItemScreen dialog - expected onSelected to have a value, but it did not.")
            // In the fallback, the helper gets the selected item's id (null when nothing was
            // selected) and the view model's scope instead of this class's scope.
            viewModel.actionsDrillDownHelper.onDialogListItemSelected(
                dialogState,
                selectedItem?.itemId,
                extraArgs.toMutableMap(),
                { entityId ->
                    val result = onNavigateForResult(entityId)

                    // Only results of the expected type are passed on; anything else is logged and dropped.
                    if (result == null || result is DomainItemResult) {
                        result
                    } else {
                        errorLog("Unexpected type returned from function: ${result::class.simpleName} $onNavigateForResult")
                        null
                    }
                },
                viewModel.viewModelScope
            )
        }
    }

    private fun handleDialogResult(selected: DialogState) {
        viewModel.handleDialogActions(
            selected,
            onBack,
            onNavigate
        )

        // The cancel callback runs only after the view model has handled the result, and only for
        // a negative action.
        if (selected.performedAction == DialogAction.NEGATIVE) {
            if (selected.onCancelled != null) {
                val onCancelled = selected.onCancelled
                if (onCancelled != null) {
                    onCancelled()
                }
            }
        }
    }
}
