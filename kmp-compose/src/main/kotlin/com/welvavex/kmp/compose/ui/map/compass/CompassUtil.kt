package com.welvavex.kmp.compose.ui.map.compass

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Utility class for the compass use case
 */
object CompassUtil {

    /**
     * Used for calculating physical compass degrees
     */
    fun calculateBearingFromVertical(
        headingAngle: Double,
        bearingAngle: Double,
    ): Int {
        val destinationDegreesFromVertical = headingAngle - bearingAngle

        // Wraps bearing minus heading into -180..179 degrees. With heading 10 and bearing 350, the
        // raw 340 becomes -20. toInt truncates toward zero.
        return when {
            (-destinationDegreesFromVertical > 179) -> (-destinationDegreesFromVertical - 360).toInt()
            (-destinationDegreesFromVertical < -180) -> (-destinationDegreesFromVertical + 360).toInt()
            else -> (-destinationDegreesFromVertical).toInt()
        }
    }

    /**
     * Provides bearing between to @property Location in degrees
     * @param fromLocation source [Location].
     * @param toLocation destination [Location].
     * @return bearing between to @property Location in degrees
     */
    @JvmStatic
    fun calculateBearing(fromLocation: Location, toLocation: Location): Double {
        val lat1: Double = degreesToRadians(fromLocation.latitude)
        val lon1: Double = degreesToRadians(fromLocation.longitude)
        val lat2: Double = degreesToRadians(toLocation.latitude)
        val lon2: Double = degreesToRadians(toLocation.longitude)
        val dLon = lon2 - lon1
        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
        // Initial great-circle bearing. atan2 gives -180..180 degrees, clockwise from north.
        val radiansBearing = atan2(y, x)
        val degreesBearing = radiansToDegrees(radiansBearing)

        // Shifts negative results into 0..360, so -90 becomes 270.
        return if (degreesBearing >= 0) degreesBearing else (degreesBearing + 360)
    }

    private fun degreesToRadians(degrees: Double): Double = (degrees * PI) / 180.0

    private fun radiansToDegrees(radians: Double): Double = (radians * 180.0) / PI

}
