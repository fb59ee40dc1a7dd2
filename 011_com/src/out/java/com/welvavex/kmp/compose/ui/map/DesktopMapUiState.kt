/*
 * Holds the desktop map screen's observable state: the map, its basemaps, heading, location,
 * viewpoint requests, graphics overlays and floor data, held as coroutine flows or Compose states.
 * Two plain vars keep viewpoint bookkeeping, and writing them notifies no collector or
 * recomposition.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.esri.arcgisruntime.location.LocationDataSource
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.floor.FloorFacility
import com.esri.arcgisruntime.mapping.floor.FloorManager
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The heading default is a StateFlow, so collectors get 0.0 at once. locationFlow has no replay,
 * so a location emitted with no collector is lost. updateMapViewPointFlow replays one value, so a
 * late collector still gets the last requested viewpoint. copy() reuses these same flow and state
 * objects.
 */
data class DesktopMapUiState(
    val headingFlow: MutableSharedFlow<Double> = MutableStateFlow(value = 0.0),
    val locationFlow: MutableSharedFlow<LocationDataSource.Location> = MutableSharedFlow(),
    val mapFlow: MutableStateFlow<ArcGISMap?> = MutableStateFlow(null),
    val defaultBaseMap: MutableStateFlow<Basemap?> = MutableStateFlow(null),
    val baseMaps: MutableStateFlow<List<Basemap>?> = MutableStateFlow(null),
    val updateMapViewPointFlow: MutableSharedFlow<MapViewPoint> = MutableSharedFlow(replay = 1),
    val panToLocationMode: MutableState<PanToLocationMode> = mutableStateOf(PanToLocationMode.DO_NOT_PAN),
    val selectionLayerGraphicsOverlay: MutableState<GraphicsOverlay> = mutableStateOf(GraphicsOverlay()),
    val domainItemGraphicalOverlayFlow: MutableStateFlow<Map<MapLayerDomainModel, GraphicsOverlay>?> = MutableStateFlow(null),
    val childDomainItemGraphicsOverlay: MutableState<GraphicsOverlay> = mutableStateOf(GraphicsOverlay()),
    var savedQueryGraphicsOverlay: MutableState<GraphicsOverlay> = mutableStateOf(GraphicsOverlay()),
    var pendingUpdateMapViewPoint: Boolean = false,
    var lastSavedViewPoint: MapGeometry? = null,
    val floorManager: MutableStateFlow<FloorManager?> = MutableStateFlow(null),
    val currentFacility: MutableStateFlow<FloorFacility?> = MutableStateFlow(null),
)
