package com.welvavex.kmp.compose.ui.content.map

/**
 * Lists only compass conditions that are not usable; there is no reliable state.
 */
sealed class CompassState {
    data object NotSupported : CompassState()  // Compass is not supported on this device
    data object NotConnected : CompassState()   // Compass is not connected to this device
    data object Unreliable : CompassState()     // Compass is connected but is not reliable
}
