package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.compose.ui.screens.LocationEvent
import com.welvavex.kmp.compose.ui.screens.LocationViewModel

/**
 * Handles permission denial prompting with appropriate user options.
 *
 * This action reacts to the current permission state. For permanently denied
 * permissions, it shows the "More Info" dialog. Otherwise, it raises an event
 * to enable location tracking.
 *
 * @property showPermissionMoreInfoDialog Mutable state controlling visibility of the
 * permission info dialog.
 * @property locationViewModel ViewModel handling location tracking logic.
 * @property locationPermissionState Current state of location permissions.
 */
internal class PermissionDenialPromptAction(
    private val showPermissionMoreInfoDialog: MutableState<Boolean>,
    private val locationViewModel: LocationViewModel,
    private val locationPermissionState: State<LocationPermissionState>
) {
    /**
     * Reads the permission state when called, so each run uses the latest value.
     */
    fun run() {
        val permissionDeniedState = locationPermissionState.value

        // Only DeniedAlways opens the info dialog. Every other state raises the enable-tracking
        // event instead.
        if (permissionDeniedState == LocationPermissionState.DeniedAlways) {
            showPermissionMoreInfoDialog.value = true
        } else {
            locationViewModel.raiseEvent(LocationEvent.EnableLocationTrackingEvent(true))
        }
    }
}
