package com.welvavex.examples.location

import com.welvavex.kmp.location.LocationTracker
import com.welvavex.kmp.location.compose.LocationDelegate
import com.welvavex.kmp.location.compose.LocationDelegateHolder
import com.welvavex.kmp.location.compose.LocationEvent
import com.welvavex.kmp.permissions.Permission
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The host's location source: a receiver that reports one fix when tracking starts and then falls
 * silent (as a GNSS receiver does when it loses the sky), so the tracker marks the position stale.
 */
class OneFixReceiver : LocationDelegate {
    override fun startUpdatingLocation(onLocation: (LocationEvent) -> Unit, onHeading: (Double) -> Unit) {
        onLocation(LocationEvent(52.5163, 13.3777, errorRadius = 3.5, altitude = 34.0, altitudeError = 5.0, timestampMs = System.currentTimeMillis()))
    }

    override fun stopUpdatingLocation() {}
}

fun main() = runBlocking {
    val tracker = LocationTracker()
    tracker.getPermissionsController().providePermission(Permission.LOCATION)
    LocationDelegateHolder.delegate = OneFixReceiver()

    val updates = launch {
        // The fix, then null once no update came for three seconds.
        tracker.getExtendedLocationsFlow().take(2).collect { println("Location update: $it") }
    }
    val latest = launch { println("Position: ${tracker.getLocationsFlow().first()}") }
    tracker.startTracking()
    latest.join()
    println("Latest location: ${tracker.getLatestLocation()}")
    updates.join()
    tracker.stopTracking()
}
