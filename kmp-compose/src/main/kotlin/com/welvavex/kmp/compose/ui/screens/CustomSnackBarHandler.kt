/*
 * Shows one custom snackbar event: it stores the event's bottom padding in shared state, then
 * displays the message on the scaffold's snackbar host.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.ui.content.map.MapEvent

internal class CustomSnackBarHandler(
    private val event: MapEvent.ShowCustomSnackBar,
    private val scaffoldState: ScaffoldState,
    private val snackbarBottomPadding: MutableState<Dp>,
) {
    suspend operator fun invoke() {
        // An event with a null message does nothing and leaves the padding unchanged.
        event.message?.let { message ->
            snackbarBottomPadding.value = event.bottomPadding
            // Indefinite duration makes this suspend until the snackbar is dismissed or the
            // coroutine is cancelled; the padding is already set before it appears.
            scaffoldState.snackbarHostState.showSnackbar(
                message = message,
                duration = SnackbarDuration.Indefinite
            )
        }
    }
}
