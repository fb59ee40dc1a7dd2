/*
 * Combines a map and a map view into one pair, the shape that the map view load effect takes.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.view.MapView

class MapViewPairFunction{
    suspend operator fun invoke(
        map: ArcGISMap,
        mapView: MapView,
    ): Pair<ArcGISMap, MapView> {
        return map to mapView
    }
}
