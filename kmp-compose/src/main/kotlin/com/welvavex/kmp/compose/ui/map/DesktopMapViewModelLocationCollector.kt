/*
 * Converts each position update into an ArcGIS LocationDataSource.Location and emits it on the
 * view model's locationFlow. Null values, and values without a latestPosition, are dropped.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.location.LocationDataSource
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.kmp.util.debug
import kotlinx.coroutines.flow.FlowCollector

class DesktopMapViewModelLocationCollector(private val viewModel: DesktopMapViewModel) : FlowCollector<PositionMetaData?> {
	override suspend fun emit(value: PositionMetaData?) {
		if (value?.latestPosition != null) {
			debug("Location Update Observed")
			val positionMetadata = value?.latestPosition
			val longitude = positionMetadata?.x ?: 0.0
			val latitude = positionMetadata?.y ?: 0.0
			// x is used as longitude and y as latitude, in spatial reference 4326.
			val pt = Point(longitude, latitude, SpatialReference.create(4326))
			// a zero or missing speed is replaced by a small non-zero speed
			val fakeSpeed = 0.001
			var finalSpeed = positionMetadata?.speed ?: 0.0
			val course = positionMetadata?.bearing
			// Example: speed null with bearing 90 gives 0.001. Speed 0 with a null bearing stays
			// 0.
			if (finalSpeed <= 0 && course != null) {
				// only force non-zero if course present
				finalSpeed = fakeSpeed
			}
			// A missing accuracy or course is passed as NaN, not 0.
			val horizontalAccuracy = positionMetadata?.horizontalAccuracy ?: Double.NaN
			val latestLocation = LocationDataSource.Location(
				pt, horizontalAccuracy,
				finalSpeed, course ?: Double.NaN, false
			)
			viewModel.platformMapUiState.locationFlow.emit(latestLocation)
		}
	}
}
