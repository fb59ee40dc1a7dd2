/*
 * Listens to the map view model's custom snackbar events and shows each one through
 * CustomSnackBarHandler, which first updates the shared bottom-padding state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.flow.collectLatest

private class CustomSnackBarCollector(
    private val mapViewModel: MapViewModel,
    private val scaffoldState: ScaffoldState,
    private val snackbarBottomPadding: MutableState<Dp>,
) {
    suspend operator fun invoke() {
        // collectLatest cancels a handler still waiting on an indefinite snackbar when a newer
        // event arrives, so only the latest message is awaited.
        mapViewModel.customsnackbarEventFlow.collectLatest { event ->
            CustomSnackBarHandler(event, scaffoldState, snackbarBottomPadding).invoke()
        }
    }
}
