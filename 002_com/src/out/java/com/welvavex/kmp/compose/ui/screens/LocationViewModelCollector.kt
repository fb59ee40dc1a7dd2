/*
 * Turns location events collected from a flow into actions on a view model. An enabled tracking
 * request raises a granted permission event and then starts tracking. If a plain or permanent
 * denial exception is thrown, it raises the matching permission event and stops tracking. A
 * disabled request only stops tracking. A permission event writes its state into the view model's
 * permission state value.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.permissions.DeniedAlwaysException
import com.welvavex.kmp.permissions.DeniedException
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.FlowCollector

internal class LocationViewModelCollector(private val viewModel: LocationViewModel) :
    FlowCollector<LocationEvent> {
    override suspend fun emit(value: LocationEvent) {
        when (value) {
            is LocationEvent.EnableLocationTrackingEvent -> {
                if (value.isEnabled) {
                    info("LocationViewModel - Starting Location Tracking.")
                    // Granted is raised before startTracking, so if a denial is thrown anywhere in
                    // this block, the Denied or DeniedAlways event raised in the catch comes after
                    // the Granted one.
                    try {
                        // Permissions Granted
                        viewModel.raiseEvent(
                            LocationEvent.LocationPermissionEvent(
                                LocationPermissionState.Granted
                            )
                        )

                        viewModel.unityLocationManagerInterface.startTracking()
                    } catch (e: DeniedAlwaysException) {
                        info("Location Permission - Always Denied by User")
                        viewModel.raiseEvent(
                            LocationEvent.LocationPermissionEvent(
                                LocationPermissionState.DeniedAlways
                            )
                        )

                        // Tracking is stopped right after either denial event, so the manager is
                        // told to stop whenever permission is refused.
                        viewModel.unityLocationManagerInterface.stopTracking()
                    } catch (e: DeniedException) {
                        info("Location Permission - Denied by User")
                        viewModel.raiseEvent(
                            LocationEvent.LocationPermissionEvent(
                                LocationPermissionState.Denied
                            )
                        )

                        viewModel.unityLocationManagerInterface.stopTracking()
                    }
                } else {
                    info("LocationViewModel - Stopping Location Tracking.")
                    viewModel.unityLocationManagerInterface.stopTracking()
                }
            }
            is LocationEvent.LocationPermissionEvent -> {
                info("LocationViewModel - LocationPermissionEvent: ${value.state}")
                // This is the only place this collector assigns the permission state directly; the
                // other branches change it only by raising events through the view model.
                viewModel._locationPermissionState.value = value.state
            }
        }
    }
}
