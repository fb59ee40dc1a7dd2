/*
 * Reacts to the outcome of a location permission request: a DeniedAlways state raises the caller's
 * more-info dialog flag, and any other state turns on tracking.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.compose.ui.screens.LocationEvent
import com.welvavex.kmp.compose.ui.screens.LocationViewModel

internal suspend fun handlePermissionDenialPrompt(
    showPermissionMoreInfoDialog: MutableState<Boolean>,
    locationViewModel: LocationViewModel,
    locationPermissionState: State<LocationPermissionState>
) {
    if (locationPermissionState.value == LocationPermissionState.DeniedAlways) {
        showPermissionMoreInfoDialog.value = true
    } else {
        // Every state other than DeniedAlways takes this branch, not only a granted one, and asks
        // the view model to enable tracking with true.
        locationViewModel.raiseEvent(
            LocationEvent.EnableLocationTrackingEvent(true)
        )
    }
}
