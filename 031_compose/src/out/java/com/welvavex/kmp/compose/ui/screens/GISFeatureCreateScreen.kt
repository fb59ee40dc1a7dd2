/*
 * Defines two dialogs for the feature creation screen. The first renders a dialog state: clicks go
 * to the view model's handleDialogActions, and dismissal or an error clears the state through the
 * helper's dialog delegate. The second is a progress dialog that ignores back presses and outside
 * taps.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.kmp.compose.ui.common.CustomLinearProgressBar
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.presenter.domainitem.DialogState

@Composable
private fun ActivityTemplateDialog(viewModel: GISFeatureCreateViewModel,
                           dialogState: DialogState,
                           onNavigateForResult: suspend (route: String) -> Any) {
    // Setting the dialog state to null is what closes this dialog, whether the user taps outside
    // it or presses back.
    Dialog(onDismissRequest = {
        viewModel.gisFeatureHelper.dialogDelegate.updateDialogState(null)
    }, properties = DialogProperties(
        dismissOnBackPress = true, dismissOnClickOutside = true
    )) {
        // An error inside the rendered dialog also clears the state, so a failing dialog closes
        // instead of staying open.
        DialogComposable(dialogState, onError = { _, _ ->
            viewModel.gisFeatureHelper.dialogDelegate.updateDialogState(null)
        }, onClick = {
            viewModel.handleDialogActions(it)
        })
    }
}


@Composable
fun ShowProgressDialog(progressText: String, onDismiss: () -> Unit = {}) {
    // Because both dismiss gestures are off, the progress bar's cancel action is the only way the
    // user reaches onDismiss here. By default onDismiss does nothing.
    Dialog(
        onDismissRequest = onDismiss, properties = DialogProperties(
            dismissOnBackPress = false, dismissOnClickOutside = false
        )
    ) {
        CustomLinearProgressBar(
            progressText, "", null, false, onCancel = onDismiss
        )
    }
}
