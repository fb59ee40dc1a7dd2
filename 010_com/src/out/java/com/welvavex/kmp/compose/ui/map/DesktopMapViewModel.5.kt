package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.welvavex.data.repository.map.DesktopMapHelper
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.GraphicOverlayDisplayItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.util.errorLog
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModel : MapViewModel() {
    /**
     * Deselects every child domain item graphic, selects the one whose id matches [featureItemId] and,
     * if requested, moves the map viewpoint to it.
     */
    @Deprecated("Use selectGraphicInGraphicOverlay instead")
    override fun highlightChildDomainItem(featureItemId: Long?, updateViewPoint: Boolean) {
        val graphicsOverlay = platformMapUiState.childDomainItemGraphicsOverlay.value
        // Clearing every selection first leaves at most one graphic selected.
        graphicsOverlay.graphics.forEach {
            it.select(false)
        }

        val selectedChildDomainItem =
            graphicsOverlay.graphics.firstOrNull {
                // A missing "__id" attribute reads as null, so a null featureItemId selects the
                // first graphic that has no id.
                it.attributes["__id"] == featureItemId
            }

        selectedChildDomainItem?.let {
            it.select(true)
            selectedChildDomainItem.geometry?.let { geometry ->
                if (updateViewPoint) {
                    // The emit suspends, so it runs in viewModelScope and the viewpoint changes
                    // after this method returns.
                    viewModelScope.launch {
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                MapGeometry.create(
                                    EsriWktUtils.convert(geometry),
                                    EsriWktUtils.convert(geometry.spatialReference)
                                ),
                                null,
                                false
                            )
                        )
                    }
                }
            }
        }
    }

    override fun isGisFilterMapMode(): Boolean {
        // Throws ClassCastException if uiState does not hold a CommonMapUiState.
        return (uiState.value as CommonMapUiState).mapMode.value == MapMode.GIS_FILTER_MAP_MODE
    }

    private fun makeDomainItemGraphicsOverlays(displayItems: List<GraphicOverlayDisplayItem>): MutableMap<MapLayerDomainModel, GraphicsOverlay> {
        val graphicsOverlaysMapLayerMap: MutableMap<MapLayerDomainModel, GraphicsOverlay> = mutableMapOf()
        for (workOrder in displayItems) {
            // Only the first display item for a map layer builds its overlay, so that item's
            // renderer JSON decides how the whole layer is drawn.
            if (graphicsOverlaysMapLayerMap.containsKey(workOrder.mapLayerSelectionDomainModel?.maplayer)) {
                continue
            }
            val fallbackJson = workOrder.fallBackRendererJson
            val renderer = (
                mapRepository.mapHelperInterface as DesktopMapHelper
            ).getRendererFromJson(workOrder.rendererJson, fallbackJson)
            // A missing renderer is only logged; the overlay is still created and stored with a
            // null renderer.
            if (renderer == null) {
                errorLog("No renderer found for work order layerUrl ${workOrder.layerUrl}")
            }
            val graphicsOverlay = GraphicsOverlay()
            graphicsOverlay.renderer = renderer
            workOrder.mapLayerSelectionDomainModel?.let { mapLayerSelectionDomainModel ->
                mapLayerSelectionDomainModel.maplayer?.let { mapLayerDomainModel ->
                    graphicsOverlaysMapLayerMap[mapLayerDomainModel] = graphicsOverlay
                }
            }
        }
        return graphicsOverlaysMapLayerMap
    }

    override suspend fun updateDomainItemsInMap() {
        // Existing graphics are cleared before re-adding, otherwise each update would duplicate
        // domain items in the same overlays.
        platformMapUiState.domainItemGraphicalOverlayFlow.value?.values?.forEach {
            it.graphics.clear()
        }
        addDomainItemsToGraphicsOverlay(
            this,
            platformMapUiState.mapFlow.value as ArcGISMap?,
            platformMapUiState.domainItemGraphicalOverlayFlow.value
        )
        setInitialMapExtentAndHighlight(null)
    }

}
