/*
 * Carries a snapshot of receiver, fix, position, accuracy and tilt readings; every field defaults
 * to null, so LocationStatus() means no reading is known yet.
 */
package com.welvavex.kmp.compose.ui.content.settings

/**
 * As a data class, copy() can change single readings and leave the rest as they are.
 */
data class LocationStatus(
    val receiver: String? = null,
    val battery: String? = null,
    val numberOfSatellites: Int? = null,
    val fixType: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val height: Double? = null,
    val altitude: Double? = null,
    val verticalAccuracy: Double? = null,
    val horizontalAccuracy: Double? = null,
    val antennaHeight: Double? = null,
    val tiltCompensatedPosition: Boolean? = null,
    val tilt: Double? = null,
    val tiltX: Double? = null,
    val tiltY: Double? = null,
    val rtkStatus: String? = null,
    val diffAge: Double? = null
)
