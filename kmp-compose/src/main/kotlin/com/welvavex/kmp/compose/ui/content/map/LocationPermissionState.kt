package com.welvavex.kmp.compose.ui.content.map

/**
 * Represents the current state of location permission.
 */
sealed class LocationPermissionState {
    /**
     * Permission has not been requested yet or status is unknown.
     */
    data object NotDetermined : LocationPermissionState()

    /**
     * Permission has been granted by the user.
     */
    data object Granted : LocationPermissionState()

    /**
     * Permission has been denied by the user.
     */
    data object Denied : LocationPermissionState()

    /**
     * Permission is denied and cannot be requested again.
     */
    data object DeniedAlways : LocationPermissionState()
}
