package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.esri.arcgisruntime.location.LocationDataSource
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A Desktop Map UI state.
 */
data class DesktopMapUiState(
    val headingFlow: MutableSharedFlow<Double> = MutableStateFlow(0.0),
    val locationFlow: MutableSharedFlow<LocationDataSource.Location> = MutableSharedFlow(),
    val mapFlow: MutableStateFlow<ArcGISMap?> = MutableStateFlow(null),
    val defaultBaseMap: MutableStateFlow<Basemap?> = MutableStateFlow(null),
    val baseMaps: MutableStateFlow<List<Basemap>?> = MutableStateFlow(null),
    val updateMapViewPointFlow: MutableSharedFlow<MapViewPoint> = MutableSharedFlow(replay = 1),
    val panToLocationMode: MutableState<PanToLocationMode> = mutableStateOf(PanToLocationMode.DO_NOT_PAN),
    val selectionLayerGraphicsOverlay: MutableState<GraphicsOverlay> = mutableStateOf(GraphicsOverlay()),
    val domainItemGraphicalOverlayFlow: MutableStateFlow<Map<MapLayerDomainModel, GraphicsOverlay>?> = MutableStateFlow(
        null,
    ),
    val childDomainItemGraphicsOverlay: MutableState<GraphicsOverlay> = mutableStateOf(GraphicsOverlay()),
    var savedQueryGraphicsOverlay: MutableState<GraphicsOverlay> = mutableStateOf(GraphicsOverlay()),
    var pendingUpdateMapViewPoint: Boolean = false,
    var lastSavedViewPoint: MapGeometry? = null,
)
