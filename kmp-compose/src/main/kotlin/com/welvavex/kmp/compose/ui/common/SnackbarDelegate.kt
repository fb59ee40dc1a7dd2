/*
 * Shows text snackbars on a Compose SnackbarHostState, skipping messages that are already pending
 * and capping how many wait. Each showSnackbar call launches its own coroutine. That coroutine
 * records the message in a mutex-guarded queue, publishes the style fields, suspends in the host
 * until the snackbar ends, then removes the message. Nothing happens while the scope is null.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.ui.Modifier

import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * This count includes the message on screen, so a sixth distinct message evicts the oldest entry.
 */
private const val MAX_SNACKBAR_QUEUE_SIZE = 5

class SnackbarDelegate(
    private var snackbarHostState: SnackbarHostState? = null,
    private var coroutineScope: CoroutineScope? = null,
    var snackbarType: SnackbarType = SnackbarType.SUCCESS,
    var showIcon: Boolean = false,
    var modifier: Modifier? = null,
    var onSnackbarDismiss: () -> Unit = {},
) {
    private val mutex = Mutex()
    // Holds the messages whose coroutines have not finished, the one on screen included; this
    // class changes it only under mutex.
    val snackbarQueue = mutableListOf<String>()

    fun showSnackbar(
        message: String,
        actionLabel: String? = null,
        snackbarType: SnackbarType = SnackbarType.SUCCESS,
        showIcon: Boolean = false,
        duration: SnackbarDuration = SnackbarDuration.Short,
        modifier: Modifier? = null,
    ) {
        coroutineScope?.launch {
            // Skip messages already queued; when full, drop the oldest and dismiss the current snackbar
            mutex.withLock {
                if (snackbarQueue.contains(message)) return@launch
                if (snackbarQueue.size >= MAX_SNACKBAR_QUEUE_SIZE) {
                    snackbarQueue.removeAt(0)
                    snackbarHostState?.currentSnackbarData?.dismiss()
                }
                snackbarQueue.add(message)
            }

            // These shared fields are set before the host call, so the last caller's style
            // overwrites earlier ones.
            this@SnackbarDelegate.snackbarType = snackbarType
            this@SnackbarDelegate.showIcon = showIcon
            this@SnackbarDelegate.modifier = modifier

            val result = snackbarHostState?.showSnackbar(
                message = message,
                actionLabel = actionLabel ?: text(SharedRes.strings.dismiss),
                withDismissAction = duration != SnackbarDuration.Short,
                duration = duration,
            )
            // ActionPerformed, from tapping the action label, does not run the callback.
            if (result == SnackbarResult.Dismissed) {
                onSnackbarDismiss()
            }

            // Removing the message here lets the same text be queued again once this snackbar
            // ends.
            mutex.withLock {
                snackbarQueue.remove(message)
            }
        }
    }

    // Ends only the visible snackbar, so callers still waiting in the host show theirs afterwards.
    fun hideSnackbar() {
        coroutineScope?.launch {
            snackbarHostState?.currentSnackbarData?.dismiss()
        }
    }
}
