package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.location.LocationDataSource
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.kmp.util.debug
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns position updates into ArcGIS Location values for the map.
 */
internal class LocationUpdateCollector(
  private val viewModel: DesktopMapViewModel
) : FlowCollector<PositionMetaData?> {
  /**
   * Collects a received [value]. Since [emit] is a suspending function, this can suspend when
   * needed when collecting this value. This function is exception transparent.
   *
   * @param value The incoming value to collect.
   */
  override suspend fun emit(value: PositionMetaData?) {
    // Null values, and values without a latest position, are dropped, so the map keeps its
    // previous location.
    if (value != null) {
      if (value.latestPosition != null) {
        debug("Location Update Observed")
        // x and y are read as WGS84 (WKID 4326) coordinates.
        val locationpoint = Point(value.latestPosition?.x ?: 0.0, value.latestPosition?.y ?: 0.0, SpatialReference.create(4326))

        // Some devices in simulation consistently provide null speed; with a bearing present,
        // a small fake speed is used instead
        val fakeSpeed = 0.001

        // Speed null or 0 with bearing 90 gives 0.001. Speed null with no bearing gives 0.0. Speed
        // 2.5 stays 2.5.
        val velocity = if ((value.latestPosition?.speed ?: 0.0) <= 0) {
          if (value.latestPosition?.bearing != null) {
            fakeSpeed
          } else {
            value.latestPosition?.speed ?: 0.0
          }
        } else {
          value.latestPosition?.speed ?: 0.0
        }

        // Missing accuracy and bearing become NaN. false marks the fix as current, not last-known.
        val location = LocationDataSource.Location(
          locationpoint,
          value.latestPosition?.horizontalAccuracy ?: Double.NaN,
          velocity,
          value.latestPosition?.bearing ?: Double.NaN,
          false
        )

        this.viewModel.platformMapUiState.locationFlow.emit(location)
      }
    }
  }
}
