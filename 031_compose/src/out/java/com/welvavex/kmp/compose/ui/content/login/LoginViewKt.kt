/*
 * Private helpers for the login screen. ShowPrompt reads a SnackbarState and either shows an
 * indefinite, dismissible snackbar through SnackbarDelegate or dismisses whatever snackbar the
 * scaffold currently shows. Two scroll helpers launch ScrollState animations in the caller's
 * coroutine scope. A small composable wraps ModusButton as a full-width button with a test tag.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.ScaffoldState
import androidx.compose.material3.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun ShowPrompt(
    snackbarState: SnackbarState,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    snackbarDelegate: SnackbarDelegate,
    onLoginEvent: (LoginEvent) -> Unit,
) {
    val message = snackbarState.message
    with(snackbarState) {
        if (this.showPrompt && !message.isNullOrBlank()) {
            // Remembered with these keys so recomposition reuses one lambda until scope,
            // onLoginEvent or scaffoldState change; pressing the action sends
            // LoginEvent.ShowPrompt, then dismisses the visible snackbar.
            val onDismiss =
                remember(scope, onLoginEvent, scaffoldState) {
                    {
                        scope.launch {
                            onLoginEvent(LoginEvent.ShowPrompt)
                            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
                        }
                        Unit
                    }
                }
            snackbarDelegate.setOnSnackbarDismiss(onDismiss)
            snackbarDelegate.hideSnackbar()
            snackbarDelegate.showSnackbar(
                message = message,
                actionLabel = SharedRes.strings.dismiss.text(),
                type = type ?: SnackbarType.INFO,
                isDismissible = true,
                duration = SnackbarDuration.Indefinite,
            )
        } else {
            // Reached when showPrompt is false or the message is null or blank, so any snackbar
            // still shown is cleared.
            scope.launch {
                // Auto-dismiss snackbar once state is updated
                scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            }
        }
    }
}

private fun autoScrollInputViews(
    isFocused: Boolean,
    scope: CoroutineScope,
    scrollState: ScrollState,
    scrollToValue: Int,
) {
    // Scrolling happens only when the field gains focus; an unfocused call launches nothing.
    if (isFocused) {
        scope.launch {
            scrollState.animateScrollTo(
                value = scrollToValue,
            )
        }
    }
}

private fun resetScrollPosition(
    scope: CoroutineScope,
    scrollState: ScrollState,
) {
    // Animates back to offset 0, the top of the scroll range.
    scope.launch {
        scrollState.animateScrollTo(0)
    }
}

@Composable
private fun LoginViewTextButton(
    onClick: () -> Unit,
    buttonText: String,
    testTag: String,
    modifier: Modifier = Modifier,
) {
    ModusButton(
        text = buttonText,
        modifier =
            modifier.fillMaxWidth().heightIn(48.dp, 52.dp).kmpTestTag(testTag),
        null,
        onClick = onClick,
    )
}
