/*
 * Suspending wrapper that delegates to the view model's offline map step.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

suspend fun setOfflineMapIfOffline(mapViewModel: MapViewModel) {
    mapViewModel.setOfflineMapWhenOffline()
}
