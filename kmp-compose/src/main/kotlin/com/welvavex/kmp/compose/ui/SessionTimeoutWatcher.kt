package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.data.GlobalState
import kotlin.time.Clock
import kotlinx.coroutines.delay

/**
 * Suspend function that watches for session timeout and shows the timeout dialog
 * if the logged-in user is inactive too long.
 */
private suspend fun watchSessionTimeout(
    lastInteractionTime: MutableState<Long>,
    showTimeoutDialog: MutableState<Boolean>,
    timeoutSeconds: MutableState<Long>
) {
    while (true) {
        val nowSeconds = Clock.System.now().epochSeconds
        val lastInteractionSeconds = lastInteractionTime.value
        val inactivitySeconds = nowSeconds - lastInteractionSeconds
        val timeout = timeoutSeconds.value

        // Timeouts below 1 disable the check. With timeout 300 and last interaction at 1000, the
        // dialog shows at 1301.
        if (timeout >= 1L && inactivitySeconds > timeout) {
            if (!GlobalState.isLoggedIn()) {
                // The reset makes the next pass see near-zero inactivity, so skipping the delay
                // does not spin.
                lastInteractionTime.value = Clock.System.now().epochSeconds
                continue
            }
            showTimeoutDialog.value = true
            // Watching stops once the dialog is shown, so the caller must restart it.
            break
        }
        delay(1000)
    }
}
