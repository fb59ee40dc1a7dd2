package com.welvavex.kmp.compose.ui.map.compass

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A WGS84 position in degrees, as the compass uses it to measure distances to the destination.
 */
data class Location(val latitude: Double, val longitude: Double) {

    /** Great-circle (haversine) distance in metres from this position to [other]. */
    fun distanceFromLocation(other: Location): Double {
        val lat1 = Math.toRadians(latitude)
        val lat2 = Math.toRadians(other.latitude)
        val dLat = lat2 - lat1
        val dLon = Math.toRadians(other.longitude - longitude)
        val a = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLon / 2) * sin(dLon / 2)
        return 2 * EARTH_RADIUS_METRES * asin(min(1.0, sqrt(a)))
    }

    private companion object {
        const val EARTH_RADIUS_METRES = 6_371_008.8
    }
}
