package com.welvavex.kmp.location.compose

/**
 * One fix as a location source reports it: degrees, meters (the error radius and the altitude error
 * too) and epoch milliseconds.
 */
data class LocationEvent(
    val latitude: Double,
    val longitude: Double,
    val errorRadius: Double,
    val altitude: Double,
    val altitudeError: Double,
    val timestampMs: Long,
)

/**
 * The platform's location source. Fixes and headings (degrees) go to the callbacks from
 * [startUpdatingLocation] until [stopUpdatingLocation].
 */
interface LocationDelegate {
    fun startUpdatingLocation(onLocation: (LocationEvent) -> Unit, onHeading: (Double) -> Unit)

    fun stopUpdatingLocation()
}

/**
 * Where the host installs its location source. A desktop JVM has no location service of its own,
 * so until the host installs one, tracking reports nothing.
 */
object LocationDelegateHolder {
    var delegate: LocationDelegate = object : LocationDelegate {
        override fun startUpdatingLocation(onLocation: (LocationEvent) -> Unit, onHeading: (Double) -> Unit) {}

        override fun stopUpdatingLocation() {}
    }
}
