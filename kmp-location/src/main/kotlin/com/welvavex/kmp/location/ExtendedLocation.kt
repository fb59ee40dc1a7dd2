package com.welvavex.kmp.location

/**
 * A position with the radius, in meters, within which the true position lies.
 */
data class Location(val coordinates: LatLng, val horizontalAccuracy: Double)

/**
 * Heading in degrees clockwise from north, with its accuracy in degrees.
 */
data class Azimuth(val degrees: Double, val accuracyDegrees: Double)

/**
 * Speed over ground in meters per second, with its accuracy.
 */
data class Speed(val metersPerSecond: Double, val accuracyMetersPerSecond: Double)

/**
 * Height in meters, with its accuracy in meters.
 */
data class Altitude(val meters: Double, val accuracyMeters: Double)

/**
 * One fix with everything the source reported; [timestampMs] is the fix time in epoch milliseconds.
 */
data class ExtendedLocation(
    val location: Location,
    val azimuth: Azimuth,
    val speed: Speed,
    val altitude: Altitude,
    val timestampMs: Long,
)
