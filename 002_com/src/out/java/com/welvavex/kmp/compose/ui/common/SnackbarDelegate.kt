/*
 * Wraps a Compose Material3 SnackbarHostState so callers can show or hide a snackbar from a
 * coroutine scope, with one on screen at a time. showSnackbar stores the type, icon flag and
 * modifier in public fields, then waits for the snackbar to end. Without a scope neither call does
 * anything.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.util.SnackbarType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SnackbarDelegate(
    private var snackbarHostState: SnackbarHostState? = null,
    private var coroutineScope: CoroutineScope? = null,
    var snackbarType: SnackbarType = SnackbarType.SUCCESS,
    private var isSnackbarShown: Boolean = false,
    var showIcon: Boolean = false,
    var modifier: Modifier? = null,
    var onSnackbarDismiss: () -> Unit = {}
) {
    // Numbers each show so a finishing call can tell whether a newer one followed it: call 1 takes
    // 1, call 2 takes 2, and call 1's dismissal then sees 2 and leaves the flag set.
    private var showGeneration = 0

    fun showSnackbar(
        message: String,
        actionLabel: String? = null,
        snackbarType: SnackbarType = SnackbarType.SUCCESS,
        showIcon: Boolean = false,
        duration: SnackbarDuration = SnackbarDuration.Short,
        modifier: Modifier? = null
    ) {
        // Launched because the host's showSnackbar suspends until the snackbar ends, while the
        // caller returns at once.
        coroutineScope?.launch {
            this@SnackbarDelegate.snackbarType = snackbarType
            this@SnackbarDelegate.showIcon = showIcon
            this@SnackbarDelegate.modifier = modifier

            // Only one snackbar at a time: drop the current one before showing the next
            if (isSnackbarShown) {
                snackbarHostState?.currentSnackbarData?.dismiss()
            }

            isSnackbarShown = true
            val generation = ++showGeneration
            // Short snackbars get no dismiss button; longer ones do.
            val result = snackbarHostState?.showSnackbar(
                message = message,
                actionLabel = actionLabel,
                withDismissAction = (duration != SnackbarDuration.Short),
                duration = duration
            )
            // Only a dismissal calls onSnackbarDismiss and clears the flag (unless a newer call has
            // shown one since); ActionPerformed leaves both untouched.
            if (result == SnackbarResult.Dismissed) {
                onSnackbarDismiss()
                if (generation == showGeneration) {
                    isSnackbarShown = false
                }
            }
        }
    }

    // Dismissing also makes a pending showSnackbar call get Dismissed and run onSnackbarDismiss.
    fun hideSnackbar() {
        coroutineScope?.launch {
            snackbarHostState?.currentSnackbarData?.dismiss()
            isSnackbarShown = false
        }
    }
}
