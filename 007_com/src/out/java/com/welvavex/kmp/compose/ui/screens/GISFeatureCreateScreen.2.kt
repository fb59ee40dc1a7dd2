/*
 * Two composables wrap content in platform dialogs. ActivityTemplateDialog renders a view model's
 * dialog state through DialogComposable. It clears that state through the view model's dialog
 * delegate when the dialog is dismissed or an entry is clicked, and it passes action clicks to
 * handleDialogActions. ShowProgressDialog shows a progress bar that reports cancellation through
 * the caller's onDismiss.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.ui.common.CustomLinearProgressBar
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState

/**
 * Shows the given [DialogState] of a [GISFeatureCreateViewModel] inside a dialog.
 */
@Composable
private fun ActivityTemplateDialog(
    viewModel: GISFeatureCreateViewModel,
    dialogState: DialogState,
    onNavigateForResult: suspend (String) -> Any,
) {
    // A back press or an outside click sets the dialog state to null, the same result as picking
    // any entry.
    Dialog(
        onDismissRequest = {
            viewModel.gisFeatureHelper.dialogDelegate.updateDialogState(null)
        },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
        ),
    ) {
        // The clicked item and the extra arguments are ignored. Keying remember on viewModel keeps
        // one lambda across recompositions until the view model changes.
        val handleOnEntryClicked =
            remember(viewModel) {
                { dialogListContentItem: DialogListContentItem?, extraArguments: Map<*, *>? ->
                    viewModel.gisFeatureHelper.dialogDelegate.updateDialogState(
                        dialogState = null,
                    )
                }
            }

        val handleDialogAction: (DialogState) -> Unit =
            remember(viewModel) {
                {
                    viewModel.handleDialogActions(it)
                }
            }

        DialogComposable(
            dialogState = dialogState,
            handleOnEntryClicked = handleOnEntryClicked,
            handleOnActionClicked = handleDialogAction,
        )
    }
}

/**
 * Shows a progress bar inside a dialog that cannot be dismissed by back press or outside clicks.
 */
@Composable
fun ShowProgressDialog(progressText: String,  onDismiss: () -> Unit = {}) {
    // Because back press and outside clicks are disabled, the progress bar's cancel callback is
    // the visible way to reach onDismiss.
    Dialog(
        onDismissRequest = {
            onDismiss()
        },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        )
    ) {
        // The unnamed arguments after message follow CustomLinearProgressBar's parameter order,
        // and the trailing lambda is its cancel request.
        CustomLinearProgressBar(
            title = progressText,
            message = "",
            null,
            false,
            {
                // on progress bar cancelled request
                onDismiss()
            }
        )
    }
}
