package com.welvavex.kmp.compose.ui.content.map

/**
 * Represents the location permission state.
 */
sealed class LocationPermissionState {
    /**
     * The location permission has been granted.
     */
    data object Granted : LocationPermissionState()

    /**
     * The location permission has been denied.
     */
    data object Denied : LocationPermissionState()

    /**
     * The location permission has been permanently denied.
     */
    data object DeniedAlways : LocationPermissionState()
}
