/*
 * Drives location tracking from lifecycle changes and UI events, and exposes the resulting
 * permission state. Every request goes through raiseEvent into one shared flow. A single
 * collector, started at construction, handles those events one at a time. Tracking events start or
 * stop the location manager and turn permission exceptions into permission events; permission
 * events update the state flow that screens observe. When the lifecycle becomes active, tracking
 * is enabled only if permission is already granted; becoming inactive always stops it.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.location.BindableInterface
import com.welvavex.kmp.permissions.DeniedAlwaysException
import com.welvavex.kmp.permissions.DeniedException
import com.welvavex.kmp.permissions.PermissionState
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.lifecycle.Lifecycle
import moe.tlaster.precompose.lifecycle.LifecycleObserver
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class LocationViewModel(
    private val unityLocationManagerInterface: UnityLocationManagerInterface
) : ViewModel(), LifecycleObserver {
    /**
     * With no replay or buffer, an emit suspends until the collector launched in init has taken
     * the event.
     */
    private val uiEventFlow: MutableSharedFlow<LocationEvent> = MutableSharedFlow()

    /**
     * Starts as Granted, so observers see Granted until a permission event says otherwise.
     */
    private val _locationPermissionState =
        MutableStateFlow<LocationPermissionState>(LocationPermissionState.Granted)
    val locationPermissionState = _locationPermissionState.asStateFlow()

    init {
        viewModelScope.launch {
            uiEventFlow.collect { event ->
                when (event) {
                    is LocationEvent.EnableLocationTrackingEvent -> {
                        if (event.isEnabled) {
                            info("LocationViewModel - Starting Location Tracking.")
                            try {
                                // Granted is published before startTracking is called; if
                                // startTracking throws a denial, a later permission event replaces
                                // it with the denied state.
                                raiseEvent(LocationEvent.LocationPermissionEvent(LocationPermissionState.Granted))
                                unityLocationManagerInterface.startTracking()
                            } catch (e: DeniedAlwaysException) {
                                info("Location Permission - Always Denied by User")
                                raiseEvent(LocationEvent.LocationPermissionEvent(LocationPermissionState.DeniedAlways))
                                unityLocationManagerInterface.stopTracking()
                            } catch (e: DeniedException) {
                                info("Location Permission - Denied by User")
                                raiseEvent(LocationEvent.LocationPermissionEvent(LocationPermissionState.Denied))
                                unityLocationManagerInterface.stopTracking()
                            }
                        } else {
                            info("LocationViewModel - Stopping Location Tracking.")
                            unityLocationManagerInterface.stopTracking()
                        }
                    }
                    is LocationEvent.LocationPermissionEvent -> {
                        info("LocationViewModel - LocationPermissionEvent: ${event.state}")
                        _locationPermissionState.value = event.state
                    }
                }
            }

        }
    }

    override fun onStateChanged(state: Lifecycle.State) {
        when (state) {
            Lifecycle.State.Active -> {
                // The permission lookup runs in a coroutine; if the state is not Granted, nothing
                // is raised and the current permission state is left as it is.
                viewModelScope.launch {
                    val permissionState = unityLocationManagerInterface.getPermissionState()
                    if(permissionState == PermissionState.Granted){
                        raiseEvent(
                            LocationEvent.EnableLocationTrackingEvent(true)
                        )
                    }
                }
            }
            Lifecycle.State.InActive -> {
                raiseEvent(
                    LocationEvent.EnableLocationTrackingEvent(false)
                )
            }
            else -> {}
        }
    }

    /**
     * Launches a coroutine per call, so non-suspending callers such as onStateChanged can emit
     * without waiting for the collector.
     */
    fun raiseEvent(locationEvent: LocationEvent) {
        viewModelScope.launch {
            info("onLocationEvent $locationEvent")
            uiEventFlow.emit(locationEvent)
        }
    }

    fun getBindable(): BindableInterface {
        // This cast is unchecked and throws ClassCastException if the manager does not also
        // implement BindableInterface.
        return unityLocationManagerInterface as BindableInterface
    }
}
