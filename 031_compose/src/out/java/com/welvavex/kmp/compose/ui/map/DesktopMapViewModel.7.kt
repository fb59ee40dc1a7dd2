/*
 * Highlights map features on the desktop ArcGIS map and asks the map view to move to them.
 * highlightGISFeature draws the native geometry of a MapGeometry onto the shared selection
 * overlay, then emits a MapViewPoint on updateMapViewPointFlow. The deprecated highlight methods
 * work on the domain item and child item overlays instead: they select the graphic whose "__id"
 * attribute matches and can also emit a viewpoint for it. All overlays and flows live in
 * platformMapUiState, and every viewpoint emission runs in viewModelScope because emit suspends.
 * updateDomainItemsInMap empties the domain item overlays before refilling them, so graphics are
 * not duplicated.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Multipoint
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.symbology.SimpleFillSymbol
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.DesktopMapHelper
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.GraphicOverlayDisplayItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.util.errorLog
import javafx.scene.paint.Color
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.KoinComponent

class DesktopMapViewModel :
    KoinComponent,
    MapViewModel() {

    companion object {
    }

    /**
     * Does nothing unless mapGeometry is a DesktopMapGeometry with a non-null nativeGeometry.
     * Otherwise the selection overlay is cleared, so only the newest selection is shown.
     */
    fun highlightGISFeature(gisFeatureId: Long? = null, mapGeometry: MapGeometry) {
        var geometry = (mapGeometry as? DesktopMapGeometry)?.nativeGeometry
        geometry?.let {
            platformMapUiState.selectionLayerGraphicsOverlay.value.apply {
                graphics.clear()
                // The type checks below are separate ifs. A geometry of any other type still
                // clears the overlay and still moves the viewpoint, but draws nothing.
                if (it is Point || it is Multipoint) {
                    // Points and multipoints get a hollow 15-unit circle; the green 3-unit outline
                    // is the only visible part.
                    val pointSymbol = SimpleMarkerSymbol(
                        SimpleMarkerSymbol.Style.CIRCLE,
                        Color.TRANSPARENT,
                        15.0F,
                    )
                    pointSymbol.outline = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.GREEN, 3.0f)
                    val pointGraphic = Graphic(it, mapOf(), pointSymbol)
                    graphics.add(pointGraphic)
                }
                if (it is Polygon) {
                    // Polygons get a half-transparent light blue fill.
                    val polySymbol = SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, Color.color(0.75, 0.9, 1.0, 0.5), SimpleLineSymbol())
                    val polyGraphic = Graphic(it, mapOf(), polySymbol)
                    graphics.add(polyGraphic)
                }

                if (it is Polyline) {
                    // Polylines get an 8-unit dashed line at half opacity.
                    val lineSymbol = SimpleLineSymbol(
                        SimpleLineSymbol.Style.DASH,
                        Color.color(0.0, 0.98, 1.0, 0.5),
                        8F,
                    )
                    val lineGraphic = Graphic(it, emptyMap(), lineSymbol)
                    graphics.add(lineGraphic)
                }
            }
            // Feature ids are passed on only in GIS filter mode with a non-null id. For example,
            // filter mode with id 42 gives listOf(42); any other mode gives null.
            val selectedDomainItemIds = if (isGisFilterMapMode() && gisFeatureId != null) {
                listOf(gisFeatureId)
            } else {
                null
            }
            viewModelScope.launch {
                platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(
                        mapGeometry,
                        selectedDomainItemIds,
                        true,
                    ),
                )
            }
        }
    }

    @Deprecated("Use selectGraphicInGraphicOverlay instead", level = DeprecationLevel.WARNING)
    override fun highlightDomainItem(featureItemId: Long?, updateViewPoint: Boolean) {
        // Each layer's overlay is handled on its own. All of its graphics are deselected, then the
        // first graphic whose "__id" equals featureItemId is selected. One graphic per overlay can
        // end up selected.
        platformMapUiState.domainItemGraphicalOverlayFlow.value?.forEach { mapLayer ->
            val graphicsOverlay = mapLayer.value
            graphicsOverlay.graphics.forEach { graphic ->
                select(graphic, false)
            }
            val selectedGraphic = graphicsOverlay.graphics.firstOrNull {
                it.attributes["__id"] == featureItemId
            }
            if (selectedGraphic != null) {
                select(selectedGraphic, true)
                // The graphic's geometry and its spatial reference are converted through
                // EsriWktUtils into a shared MapGeometry. A viewpoint is emitted only when
                // updateViewPoint is true and the geometry is present.
                if (selectedGraphic.geometry != null && updateViewPoint) {
                    viewModelScope.launch {
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                MapGeometry.create(
                                    EsriWktUtils.convert(selectedGraphic.geometry),
                                    EsriWktUtils.convert(selectedGraphic.geometry.spatialReference),
                                ),
                                selectedDomainItemIds = null,
                                bypassDuplicatedCoordinatesOnMobile = false,
                            ),
                        )
                    }
                }
            }
        }
    }

    @Deprecated("Use selectGraphicInGraphicOverlay instead", level = DeprecationLevel.WARNING)
    override fun highlightChildDomainItem(featureItemId: Long?, updateViewPoint: Boolean) {
        // Same select-and-move steps as highlightDomainItem, but on the single child item overlay.
        platformMapUiState.childDomainItemGraphicsOverlay.value.apply {
            graphics.forEach {
                select(it, false)
            }
            val selectedGraphic = graphics.firstOrNull {
                it.attributes["__id"] == featureItemId
            }
            if (selectedGraphic != null) {
                select(selectedGraphic, true)
                if (selectedGraphic.geometry != null && updateViewPoint) {
                    viewModelScope.launch {
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                MapGeometry.create(
                                    EsriWktUtils.convert(selectedGraphic.geometry),
                                    EsriWktUtils.convert(selectedGraphic.geometry.spatialReference),
                                ),
                                selectedDomainItemIds = null,
                                bypassDuplicatedCoordinatesOnMobile = false,
                            ),
                        )
                    }
                }
            }
        }
    }

    override fun isGisFilterMapMode(): Boolean {
        return uiState.value.mapMode.value == MapMode.GIS_FILTER_MAP_MODE
    }

    /**
     * Builds one overlay per distinct map layer. Only the first item for a layer decides the
     * renderer, and later items for that layer are skipped. An item with no map layer still builds
     * a renderer and an overlay, but they are not stored. The cast requires mapHelperInterface to
     * be a DesktopMapHelper, or it throws.
     */
    private fun makeDomainItemGraphicsOverlays(displayItems: List<GraphicOverlayDisplayItem>): Map<MapLayerDomainModel, GraphicsOverlay> {
        val graphicsOverlayMap = mutableMapOf<MapLayerDomainModel, GraphicsOverlay>()
        for (item in displayItems) {
            if (!graphicsOverlayMap.containsKey(item.mapLayerSelectionDomainModel?.maplayer)) {
                val defaultJson = item.fallBackRendererJson
                val renderer = (mapRepository.mapHelperInterface as DesktopMapHelper).getRendererFromJson(
                    item.rendererJson,
                    defaultJson,
                )
                // A missing renderer is only logged; the overlay is still created and stored with
                // a null renderer.
                if (renderer == null) {
                    errorLog("No renderer found for work order layerUrl " + item.layerUrl)
                }

                val layer = GraphicsOverlay().apply {
                    setRenderer(renderer)
                }
                item.mapLayerSelectionDomainModel?.maplayer?.let {
                    graphicsOverlayMap[it] = layer
                }
            }
        }

        return graphicsOverlayMap
    }

    override suspend fun updateDomainItemsInMap() {
        // Clearing first stops the following add step from stacking new graphics on top of old
        // ones. The extent is set only after the overlays have been refilled.
        platformMapUiState.domainItemGraphicalOverlayFlow.value?.values?.forEach { it.graphics.clear() }
        addDomainItemsToGraphicsOverlay(platformMapUiState.mapFlow.value, platformMapUiState.domainItemGraphicalOverlayFlow.value)
        setInitialMapExtentAndHighlight(null)
    }
}
