/*
 * Routes a screen event inside the view model: a snackbar event is re-emitted on _snackbarFlow as
 * a new SnackbarEvent with the same message and type, a close event calls closeDisplayGroup, and
 * 3D model events are ignored.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

internal suspend fun ModelAttributesViewModel.raiseEvent(event: ModelAttributesScreenEvents) {
    when (event) {
        is ModelAttributesScreenEvents.SnackbarEvent -> {
            _snackbarFlow.emit(ModelAttributesScreenEvents.SnackbarEvent(event.message, event.type))
        }

        is ModelAttributesScreenEvents.OnCloseDisplayGroupEvent -> {
            closeDisplayGroup()
        }

        is ModelAttributesScreenEvents.Model3DEvent -> {
            // no action for 3D model events
        }
    }
}
