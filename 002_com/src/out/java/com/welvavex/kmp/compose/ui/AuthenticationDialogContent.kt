/*
 * Shows the dialog raised when a token refresh fails and turns the user's choice into navigation
 * and state changes. invoke builds a fixed text dialog and gives DialogComposable a callback. That
 * callback passes each reported DialogState to handleDialogAction, which either sends the user to
 * the login route and starts logoutAndHideDialog, or clears showAuthenticationDialog.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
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

class AuthenticationDialogContent(
    private val navigator: Navigator,
    private val coroutineScope: CoroutineScope,
    private val showAuthenticationDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        val dialogState = DialogState(
            type = DialogType.TEXT_INFO_CONTENT,
            title = text(SharedRes.strings.failed_to_refresh_token_title),
            content = text(SharedRes.strings.failed_to_refresh_token_message),
            positiveButton = text(SharedRes.strings.logout),
        )
        // Keyed on navigator and coroutineScope, so the same callback instance survives
        // recompositions until either of them changes.
        val onDialogAction = remember(navigator, coroutineScope) {
            { state: DialogState -> handleDialogAction(state) }
        }
        DialogComposable(
            dialogState = dialogState,
            onDialogAction = onDialogAction,
        )
    }

    private fun handleDialogAction(state: DialogState) {
        if (state.performedAction == DialogAction.POSITIVE) {
            // Navigation runs at once, before the coroutine is launched, so the route change does
            // not wait on logoutAndHideDialog. launchSingleTop avoids stacking a second login
            // entry, and PopUpTo.First() pops back toward the first entry.
            navigator.navigate(
                "/login",
                NavOptions(
                    launchSingleTop = true,
                    popUpTo = PopUpTo.First(),
                ),
            )
            coroutineScope.launch {
                logoutAndHideDialog(showAuthenticationDialog)
            }
        } else {
            showAuthenticationDialog.value = false
        }
    }
}
