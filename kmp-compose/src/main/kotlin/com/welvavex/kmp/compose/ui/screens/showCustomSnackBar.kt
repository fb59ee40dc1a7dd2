/*
 * Shows an event's message as an indefinite snackbar after applying the event's bottom padding.
 * Events without a message are ignored and leave the padding unchanged.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.ui.content.map.MapEvent

internal suspend fun showCustomSnackBar(
    event: MapEvent.ShowCustomSnackBar,
    scaffoldState: ScaffoldState,
    snackbarBottomPadding: MutableState<Dp>
) {
    val message = event.message
    message?.let {
        // The padding is set before the snackbar is shown. The call then suspends until the
        // snackbar is dismissed or the coroutine is cancelled.
        snackbarBottomPadding.value = event.bottomPadding
        scaffoldState.snackbarHostState.showSnackbar(
            message = it,
            duration = SnackbarDuration.Indefinite
        )
    }
}
