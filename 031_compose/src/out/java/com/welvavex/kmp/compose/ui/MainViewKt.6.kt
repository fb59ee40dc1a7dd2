package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo

private fun handleAuthenticationDialogResult(
    navigator: Navigator,
    coroutineScope: CoroutineScope,
    showAuthenticationDialog: MutableState<Boolean>,
    dialogState: DialogState
) {
    val performedAction = dialogState.performedAction
    // Only POSITIVE leads to the login screen. Any other action, including a dismiss or a null
    // action, lands in the else branch and just hides the dialog.
    if (performedAction == DialogAction.POSITIVE) {
        // launchSingleTop avoids stacking a second login screen, and PopUpTo.First() pops the back
        // stack to its first entry.
        navigator.navigate(
            "/login", NavOptions(
                launchSingleTop = true, popUpTo = PopUpTo.First()
            )
        )
        // On this path the flag is not cleared here. It is handed to refreshLoginCoroutine
        // instead, which runs after navigation has been requested.
        coroutineScope.launch {
            refreshLoginCoroutine(showAuthenticationDialog)
        }
    } else { // It is Cancel
        showAuthenticationDialog.value = false
    }
}

/**
 * Shows a dialog informing the user that due to inactivity, they have to login again.
 * - OK -> Go to login screen.
 */
@Composable
private fun SessionTimeoutDialog(
    navigator: Navigator,
    coroutineScope: CoroutineScope,
    showTimeoutDialog: MutableState<Boolean>
) {
    val state = DialogState(
        dialogType = DialogType.TEXT_INFO_CONTENT,
        dialogTitle = text(SharedRes.strings.session_timeout_dialog_title),
        dialogMessage = text(SharedRes.strings.session_timeout_dialog_body),
        positiveButtonText = text(SharedRes.strings.ok)
    )

    DialogComposable(dialogState = state) { dialogState ->

        handleSessionTimeoutDialogResult(showTimeoutDialog, navigator, coroutineScope, dialogState)
    }
}

private fun handleSessionTimeoutDialogResult(
    showTimeoutDialog: MutableState<Boolean>,
    navigator: Navigator,
    coroutineScope: CoroutineScope,
    state: DialogState
) {
    // Whatever the action, we just clear the state and take the user back to the
    // login screen.
    showTimeoutDialog.value = false

    navigator.navigate(
        "/login", NavOptions(
            launchSingleTop = true, popUpTo = PopUpTo.First()
        )
    )
    // Logout runs in the background, so the screen switches to login before logoutAfterTimeout
    // finishes.
    coroutineScope.launch {
        logoutAfterTimeout()
    }
}

// Read accessor for the timeout seconds state.
private fun readTimeoutSeconds(timeoutSeconds: MutableState<Long>): Long {
    return timeoutSeconds.value
}

// Write accessor for the timeout seconds state.
private fun writeTimeoutSeconds(timeoutSeconds: MutableState<Long>, value: Long) {
    timeoutSeconds.value = value
}

/**
 * Shows a dialog telling the user that refreshing the token failed, with a logout button.
 */
@Composable
private fun TokenRefreshFailedDialog(
    navigator: Navigator,
    coroutineScope: CoroutineScope,
    showAuthenticationDialog: MutableState<Boolean>
) {
    val state = DialogState(
        dialogType = DialogType.TEXT_INFO_CONTENT,
        dialogTitle = text(SharedRes.strings.failed_to_refresh_token_title),
        dialogMessage = text(SharedRes.strings.failed_to_refresh_token_message),
        positiveButtonText = text(SharedRes.strings.logout)
    )


    // The only button is logout, so this shares the authentication handler: POSITIVE goes to login
    // and refreshes.
    DialogComposable(dialogState = state) { dialogState ->
        handleAuthenticationDialogResult(
            navigator, coroutineScope, showAuthenticationDialog, dialogState
        )
    }
}
