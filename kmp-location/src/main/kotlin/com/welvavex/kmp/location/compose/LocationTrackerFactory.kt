package com.welvavex.kmp.location.compose

import com.welvavex.kmp.location.LocationTracker

/**
 * How precise the fixes asked of the source are, from the best it can give to the cheapest.
 */
enum class LocationTrackerAccuracy { Best, Medium, LowPower }

fun interface LocationTrackerFactory {
    fun createLocationTracker(): LocationTracker
}
