/*
 * Adapts two coroutine flows, one of headings and one of locations, into an ArcGIS location data
 * source. Starting launches one collector per flow in the supplied scope, and each collector
 * pushes every emitted value into the base class's update methods. Stopping cancels both
 * collectors and clears their handles, so a later start launches fresh collectors.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.location.LocationDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class CustomLocationDataSource(
    private val scope: CoroutineScope,
    private val headingFlow: Flow<Double>,
    private val locationFlow: Flow<LocationDataSource.Location>
) : LocationDataSource() {

    private var headingJob: Job? = null
    private var locationJob: Job? = null

    override fun onStart() {
        headingJob = scope.launch {
            headingFlow.collect { heading ->
                headingListener(heading)
            }
        }
        locationJob = scope.launch {
            locationFlow.collect { location ->
                locationListener(location)
            }
        }
        // Start is reported as complete right after launching, before either flow has emitted
        // anything; the null argument means no error.
        onStartCompleted(null)
    }

    override fun onStop() {
        headingJob?.cancel()
        locationJob?.cancel()
        headingJob = null
        locationJob = null
    }

    private fun headingListener(heading: Double) {
        updateHeading(heading)
    }

    private fun locationListener(location: Location) {
        updateLocation(location)
    }
}
