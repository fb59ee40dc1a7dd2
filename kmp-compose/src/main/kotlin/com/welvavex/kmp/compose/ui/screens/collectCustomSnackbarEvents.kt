/*
 * Sends every custom snackbar event from the view model's flow to showCustomSnackBar. The call
 * suspends for as long as collection runs, so it needs its own coroutine.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectCustomSnackbarEvents(
    mapViewModel: MapViewModel,
    scaffoldState: ScaffoldState,
    snackbarBottomPadding: MutableState<Dp>
) {
    // collectLatest cancels a still-pending indefinite snackbar when a newer event arrives, so the
    // newer message replaces the older one.
    mapViewModel.customsnackbarEventFlow.collectLatest { event ->
        showCustomSnackBar(event, scaffoldState, snackbarBottomPadding)
    }
}
