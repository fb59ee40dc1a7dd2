/*
 * Decides how to answer a location permission request: a permanently denied permission shows an
 * explanatory dialog, because tracking cannot be enabled then.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.compose.ui.screens.LocationEvent
import com.welvavex.kmp.compose.ui.screens.LocationViewModel

private suspend fun permissionDenialPrompt(
    showPermissionMoreInfoDialog: MutableState<Boolean>,
    locationViewModel: LocationViewModel,
    locationPermissionState: State<LocationPermissionState>
) {
    // Any state other than DeniedAlways asks the view model to enable tracking instead of showing
    // the dialog.
    if (locationPermissionState.value == LocationPermissionState.DeniedAlways) {
        showPermissionMoreInfoDialog.value = true
    } else {
        locationViewModel.raiseEvent(LocationEvent.EnableLocationTrackingEvent(true))
    }
}
