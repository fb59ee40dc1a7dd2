/*
 * Holds at most one pending alert in DialogHostState and draws it with DialogHost. Callers call
 * showDialog, which stores a DialogData in observable state. DialogHost reads that state, draws an
 * AlertDialog, and on each way out clears the state before running the matching callback.
 */
package com.almefen.flow.ui.foundation.components.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** One alert dialog at a time, asked for from effect handlers and drawn by [DialogHost]. */
@Stable
class DialogHostState {
    /**
     * Everything one alert needs. dismissButtonText null means no dismiss button is drawn.
     */
    data class DialogData(
        val title: String,
        val text: String,
        val confirmButtonText: String,
        val dismissButtonText: String?,
        val onConfirmClick: () -> Unit,
        val onDismissClick: () -> Unit,
    )

    /**
     * Held in Compose state so that DialogHost recomposes when it changes; the private setter
     * leaves showDialog and dismiss as the only writers.
     */
    var current: DialogData? by mutableStateOf(null)
        private set

    fun showDialog(
        title: String,
        text: String,
        confirmButtonText: String = "OK",
        dismissButtonText: String? = null,
        onConfirmClick: () -> Unit = {},
        onDismissClick: () -> Unit = {},
    ) {
        // A second call replaces a dialog that is still shown, and the replaced one's callbacks
        // are never run.
        current = DialogData(title, text, confirmButtonText, dismissButtonText, onConfirmClick, onDismissClick)
    }

    fun dismiss() {
        current = null
    }
}

@Composable
fun DialogHost(hostState: DialogHostState) {
    // Nothing is drawn while no dialog is pending.
    val data = hostState.current ?: return
    // Each exit dismisses before it runs its callback, so a callback that calls showDialog opens
    // its new dialog without that dialog being cleared straight away.
    AlertDialog(
        onDismissRequest = {
            hostState.dismiss()
            data.onDismissClick()
        },
        title = { Text(data.title) },
        text = { Text(data.text) },
        confirmButton = {
            TextButton(onClick = {
                hostState.dismiss()
                data.onConfirmClick()
            }) { Text(data.confirmButtonText) }
        },
        dismissButton = data.dismissButtonText?.let { label ->
            {
                // Drawn only when a label was given. A tap outside or a back press still runs
                // onDismissClick even when there is no dismiss button.
                TextButton(onClick = {
                    hostState.dismiss()
                    data.onDismissClick()
                }) { Text(label) }
            }
        },
    )
}
