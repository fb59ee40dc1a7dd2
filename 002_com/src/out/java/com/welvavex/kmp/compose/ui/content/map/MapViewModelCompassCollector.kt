/*
 * Turns each compass state into a warning snackbar with the matching shared text resource,
 * replacing the current snackbar state.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.shared.resources.SharedRes
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class MapViewModelCompassCollector(
    private val viewModel: MapViewModel,
) : FlowCollector<CompassState> {
    override suspend fun emit(compassState: CompassState) {
        viewModel._snackBarState.update {
            // This local value shadows the parameter and holds the message resource, not a state.
            val compassState =
                when (compassState) {
                    CompassState.NotSupported -> SharedRes.strings.compass_not_supported
                    CompassState.NotConnected -> SharedRes.strings.compass_no_contact
                    CompassState.Unreliable -> SharedRes.strings.compass_is_unreliable
                }

            SnackbarState(
                message = compassState,
                warningType = SnackbarType.WARNING,
            )
        }
    }
}
