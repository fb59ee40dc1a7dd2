/*
 * Models two location events: turning location tracking on or off, and reporting a new location
 * permission state.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState

sealed class LocationEvent {
    class EnableLocationTrackingEvent(val isEnabled: Boolean) : LocationEvent()

    data class LocationPermissionEvent(
        val state: LocationPermissionState
    ) : LocationEvent()
}
