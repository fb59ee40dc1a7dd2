/*
 * Suspends collecting the location manager's extended locations flow, handing each emitted value
 * to a LocationUpdateCollector bound to the view model.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.location.UnityLocationManagerInterface

internal class ExtendedLocationsCollector(
  private val locationManager: UnityLocationManagerInterface,
  private val viewModel: DesktopMapViewModel
) {
  suspend fun collectExtendedLocations() {
    this.locationManager.extendedLocationsFlow.collect(LocationUpdateCollector(viewModel))
  }
}
