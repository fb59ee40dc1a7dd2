package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.shared.resources.SharedRes
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Updates snackbar state based on compass availability.
 *
 * @param viewModel Parent ViewModel for dependency access
 */
internal class CompassStateSnackbarCollector(
    private val viewModel: MapViewModel,
) : FlowCollector<CompassState> {
    /**
     * Updates snackbar with appropriate warning message based on compass state.
     *
     * @param value Compass state indicating availability or errors
     */
    override suspend fun emit(value: CompassState) {

        // Every emission overwrites the snackbar with a warning, dropping the previous state.
        viewModel._snackBarState.update {
            SnackbarState(
                message = when (value) {
                    CompassState.NotSupported -> SharedRes.strings.compass_not_supported
                    CompassState.NotConnected -> SharedRes.strings.compass_no_contact
                    CompassState.Unreliable -> SharedRes.strings.compass_is_unreliable
                },
                snackbarType = SnackbarType.WARNING
            )
        }

    }
}
