/*
 * Emits snackbar view events as a new SnackbarEvent carrying the same message and type, and logs
 * every other event kind without acting on it.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.util.info

private suspend fun GISFeatureEditViewModel.raiseViewEvent(event: GISFeatureEditViewEvents) {
    when (event) {
        is GISFeatureEditViewEvents.SnackbarEvent -> {
            _snackbarFlow.emit(
                GISFeatureEditViewEvents.SnackbarEvent(
                    event.message,
                    event.type
                )
            )
        }

        else -> {
            info("Unhandled event: $event")
        }
    }
}
