/*
 * Turns each non-null position update from the location manager into a CompassInfo for one fixed
 * destination and passes it to updateCompassUI. The constructor starts two coroutines in the given
 * scope. One keeps the metric flag current, and the other calls updateCompass for each position.
 * Both run until that scope is cancelled. Positions that arrive before the first units emission
 * are formatted with the default of false.
 */
package com.welvavex.kmp.compose.ui.map.compass

import com.welvavex.data.repository.PositionMetaData
import com.welvavex.kmp.compose.ui.content.map.CompassInfo
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.location.getDistanceText
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Updates the compass UI from the location manager's position updates.
 */
class DesktopCompassEventListener(
    viewModelScope: CoroutineScope,
    private val unityLocationManager: UnityLocationManagerInterface,
    private val destinationLocation: Location,
    val updateCompassUI: (CompassInfo) -> Unit
) {

    /**
     * Only the units collector writes this; updateCompass reads it when it builds the distance
     * texts.
     */
    private var metric = false

    init {
        viewModelScope.launch {
            unityLocationManager.getUseMetricUnits().collect {
                metric = it
            }
        }
        viewModelScope.launch {
            unityLocationManager.extendedLocationsFlow.filterNotNull().collect {
                updateCompass(it)
            }
        }
    }

    private fun updateCompass(positionMetaData: PositionMetaData) {
        // An update with no latest position produces no UI update. Position y is read as latitude
        // and x as longitude.
        positionMetaData.latestPosition?.let { position ->
            val sourceLocation = Location(latitude = position.y, longitude = position.x)
            val lineDistanceInMetres = sourceLocation.distanceFromLocation(destinationLocation)
            // The north–south leg is the distance to a point at the destination's latitude and the
            // source's longitude.
            val latitudeDistanceInMetres = sourceLocation.distanceFromLocation(
                Location(
                    latitude = destinationLocation.latitude,
                    longitude = sourceLocation.longitude
                )
            )
            // The east–west leg is measured along the source's latitude, out to the destination's
            // longitude.
            val longitudeDistanceInMetres = sourceLocation.distanceFromLocation(
                Location(
                    latitude = sourceLocation.latitude,
                    longitude = destinationLocation.longitude
                )
            )
            val lineDistanceText =
                getDistanceText(
                    lineDistanceInMetres,
                    metric,
                    searchResultAccuracy = -1,
                    truncateSig = true,
                    fullString = false
                )
            val latitudeDistanceLabelText = if (sourceLocation.latitude <= destinationLocation.latitude) {
                text(SharedRes.strings.go_north)
            } else {
                text(SharedRes.strings.go_south)
            }
            val latitudeDistanceText = getDistanceText(
                latitudeDistanceInMetres,
                metric,
                searchResultAccuracy = -1,
                truncateSig = true,
                fullString = false
            )
            // Equal longitudes give east, in the same way that equal latitudes give north above.
            val longitudeDistanceLabelText = if (sourceLocation.longitude <= destinationLocation.longitude) {
                text(SharedRes.strings.go_east)
            } else {
                text(SharedRes.strings.go_west)
            }
            val longitudeDistanceText = getDistanceText(
                longitudeDistanceInMetres,
                metric,
                searchResultAccuracy = -1,
                truncateSig = true,
                fullString = false
            )
            // When no bearing is reported, the heading counts as 0, so the arrow points by
            // absolute bearing.
            val heading = position.bearing?.toDouble() ?: 0.0
            val bearing = CompassUtil.calculateBearing(sourceLocation, destinationLocation)
            // This is the signed turn from the heading to the target. For example, heading 350 and
            // bearing 10 give -(350-10) = -340, which is below -180, so adding 360 yields 20.
            val bearingDegreesFromVertical = CompassUtil.calculateBearingFromVertical(
                heading,
                bearing
            )
            updateCompassUI.invoke(
                CompassInfo(
                    bearingDegreesFromVertical,
                    heading.toInt(),
                    longitudeDistanceText,
                    latitudeDistanceText,
                    longitudeDistanceLabelText,
                    latitudeDistanceLabelText,
                    lineDistanceText,
                    updateBearing = true,
                    updateDistance = true
                )
            )
        }
    }
}
