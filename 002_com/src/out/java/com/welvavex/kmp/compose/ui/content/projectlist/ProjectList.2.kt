/*
 * Shows and clears an error snackbar for the app chooser through the scaffold's shared
 * snackbarHostState. Prompt pins the snackbar to the box's top centre and, when dismissed, reports
 * ShowPrompt(false, "") before dismissing the visible snackbar. showPrompt launches on the given
 * scope: true replaces any visible snackbar with a short one carrying message, false only
 * dismisses.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.login.localLoginViewTestTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun BoxScope.Prompt(
    scaffoldState: ScaffoldState,
    onEvent: (AppChooserEvent) -> Unit
) {
    // The dismiss lambda is remembered per onEvent and scaffoldState, so it is rebuilt only when
    // either changes.
    CustomSnackbar(
        type = SnackbarType.ERROR,
        snackbarHostState = scaffoldState.snackbarHostState,
        modifier = Modifier
            .align(Alignment.TopCenter)
            .kmpTestTag(localLoginViewTestTag.current.validationPrompt),
        onDismiss = remember(onEvent, scaffoldState) {
            {
                onEvent(AppChooserEvent.ShowPrompt(false, ""))
                scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            }
        }
    )
}

private fun showPrompt(
    showPrompt: Boolean,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    message: String,
) {
    if (showPrompt) {
        scope.launch {
            // showSnackbar waits while another snackbar is showing, so dismissing first lets the
            // new message appear at once.
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            scaffoldState.snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short)
        }
    } else {
        scope.launch {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }
}
