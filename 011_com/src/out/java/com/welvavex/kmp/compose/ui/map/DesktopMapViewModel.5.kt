/*
 * Draws selection highlights and domain-item overlays on an ArcGIS map for the desktop, and asks
 * the map view to move by emitting view points. The state the methods share lives in
 * platformMapUiState: a selection overlay, a map of overlays keyed by map layer, a child overlay,
 * a map flow and a view-point flow. The methods cast these untyped flow values to ArcGIS types, so
 * that state must hold those types. Highlighting replaces or toggles graphics, while
 * updateDomainItemsInMap clears and then refills the per-layer overlays.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.internal.StabilityInferred
import com.esri.arcgisruntime.geometry.Multipoint
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.mapping.ArcGISMap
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
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.util.errorLog
import javafx.scene.paint.Color
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

@StabilityInferred(parameters = 0)
class DesktopMapViewModel : MapViewModel() {
    companion object

    val platformMapUiState: DesktopMapUiState = DesktopMapUiState()

    /**
     * Returns with no change when mapGeometry is not a DesktopMapGeometry with a native geometry.
     * Only Point, Multipoint, Polygon and Polyline get a graphic; any other geometry still clears
     * the overlay and still emits the view point.
     */
    fun highlightGISFeature(gisFeatureId: Long? = null, mapGeometry: MapGeometry) {
        val geometry = (mapGeometry as? DesktopMapGeometry)?.nativeGeometry ?: return
        // This hard cast throws if the flow holds anything other than a GraphicsOverlay.
        val selectionLayerGraphicsOverlay =
            platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay
        // Clearing first keeps at most one selection highlight on the map.
        selectionLayerGraphicsOverlay.graphics.clear()

        if (geometry is Point || geometry is Multipoint) {
            // The transparent fill with a green outline draws a hollow ring of size 15 around the
            // point.
            val symbol = SimpleMarkerSymbol(
                SimpleMarkerSymbol.Style.CIRCLE,
                Color.TRANSPARENT,
                15.0f
            )
            symbol.outline = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.GREEN, 3.0f)
            val graphic = Graphic(geometry, emptyMap<String, Any>(), symbol)
            platformMapUiState.selectionLayerGraphicsOverlay.value.graphics.add(graphic)
        }

        if (geometry is Polygon) {
            // The fill colour has alpha 0.5, so the polygon underneath stays visible.
            val symbol = SimpleFillSymbol(
                SimpleFillSymbol.Style.SOLID,
                Color.color(0.75, 0.9, 1.0, 0.5),
                SimpleLineSymbol()
            )
            val graphic = Graphic(geometry, emptyMap<String, Any>(), symbol)
            platformMapUiState.selectionLayerGraphicsOverlay.value.graphics.add(graphic)
        }

        if (geometry is Polyline) {
            val symbol = SimpleLineSymbol(
                SimpleLineSymbol.Style.DASH,
                Color.color(0.0, 0.98, 1.0, 0.5),
                8.0f
            )
            val graphic = Graphic(geometry, emptyMap<String, Any>(), symbol)
            platformMapUiState.selectionLayerGraphicsOverlay.value.graphics.add(graphic)
        }

        // The feature id is only passed on as selected item while in GIS filter mode
        val gisFeature =
            if (isGisFilterMapMode()) gisFeatureId else null

        // emit is a suspend call, so it runs in viewModelScope. viewPadding is true here, while
        // both deprecated highlight methods pass false.
        viewModelScope.launch {
            platformMapUiState.updateMapViewPointFlow.emit(
                MapViewPoint(
                    mapGeometry = mapGeometry,
                    domainItemId = gisFeature,
                    viewPadding = true
                )
            )
        }
    }

    @Deprecated("Use selectGraphicInGraphicOverlay instead")
    override fun highlightDomainItem(
        featureItemId: Long?,
        updateViewPoint: Boolean
    ) {
        // The cast checks only that the value is a Map, not its key or value types. When the value
        // is not a Map, the safe cast yields null and apply is skipped.
        @Suppress("UNCHECKED_CAST")
        (platformMapUiState.domainItemGraphicalOverlayFlow.value as? Map<MapLayerDomainModel, GraphicsOverlay>)?.apply {
            values.forEach { overlay ->
                overlay.graphics.forEach { select(it, false) }
                val graphic = overlay.graphics.find { it.attributes["__id"] == featureItemId }
                if (graphic != null) {
                    select(graphic, true)
                    // The view point is built by converting the native geometry and its spatial
                    // reference through EsriWktUtils. It is emitted only when the graphic has a
                    // geometry and updateViewPoint is true.
                    graphic.geometry?.let { geometry ->
                        if (updateViewPoint) {
                            viewModelScope.launch {
                                platformMapUiState.updateMapViewPointFlow.emit(
                                    MapViewPoint(
                                        mapGeometry = MapGeometry.create(
                                            EsriWktUtils.convert(geometry),
                                            EsriWktUtils.convert(geometry.spatialReference)
                                        ),
                                        domainItemId = null,
                                        viewPadding = false
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    @Deprecated("Use selectGraphicInGraphicOverlay instead")
    override fun highlightChildDomainItem(
        featureItemId: Long?,
        updateViewPoint: Boolean
    ) {
        (platformMapUiState.childDomainItemGraphicsOverlay.value as GraphicsOverlay).apply {
            graphics.forEach { select(it, false) }
            val graphic = graphics.find { it.attributes["__id"] == featureItemId }
            if (graphic != null) {
                select(graphic, true)
                graphic.geometry?.let { geometry ->
                    if (updateViewPoint) {
                        viewModelScope.launch {
                            platformMapUiState.updateMapViewPointFlow.emit(
                                MapViewPoint(
                                    mapGeometry = MapGeometry.create(
                                        EsriWktUtils.convert(geometry),
                                        EsriWktUtils.convert(geometry.spatialReference)
                                    ),
                                    domainItemId = null,
                                    viewPadding = false
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * This throws if uiState does not hold a CommonMapUiState.
     */
    override fun isGisFilterMapMode(): Boolean =
        (uiState.value as CommonMapUiState).mapMode.value == MapMode.GIS_FILTER_MAP_MODE


    /**
     * Builds one overlay for each distinct map layer, and the first display item for a layer
     * decides its renderer. For example, items A(L1), B(L1) and C(L2) give two overlays, and B is
     * skipped.
     */
    private fun makeDomainItemGraphicsOverlays(displayItems: List<GraphicOverlayDisplayItem>): Map<MapLayerDomainModel, GraphicsOverlay> {
        val graphicsOverlayMap = mutableMapOf<MapLayerDomainModel, GraphicsOverlay>()
        for (item in displayItems) {
            // One overlay per map layer
            if (graphicsOverlayMap.containsKey(item.mapLayerSelectionDomainModel?.maplayer)) {
                continue
            }
            val fallbackJson = item.fallBackRendererJson
            val helper = mapRepository.mapHelperInterface as DesktopMapHelper
            val renderer = helper.getRendererFromJson(item.rendererJson, fallbackJson)
            // A missing renderer is only logged, and the overlay is still created with a null
            // renderer.
            if (renderer == null) {
                errorLog("No renderer found for work order layerUrl ${item.layerUrl}")
            }
            val graphicsOverlay = GraphicsOverlay()
            graphicsOverlay.renderer = renderer
            item.mapLayerSelectionDomainModel?.maplayer?.let {
                graphicsOverlayMap[it] = graphicsOverlay
            }
        }
        return graphicsOverlayMap
    }

    override suspend fun updateDomainItemsInMap() {
        @Suppress("UNCHECKED_CAST")
        val domainItemGraphicalOverlays =
            platformMapUiState.domainItemGraphicalOverlayFlow.value as Map<MapLayerDomainModel, GraphicsOverlay>?
        domainItemGraphicalOverlays?.values?.forEach {
            // Emptying each overlay first stops graphics from an earlier call from staying on the
            // map after the refill.
            it.graphics.clear()
        }
        // The map may be null; that nullable value is handed on to
        // addDomainItemsToGraphicsOverlay.
        val arcGisMap = platformMapUiState.mapFlow.value as ArcGISMap?

        addDomainItemsToGraphicsOverlay(this, arcGisMap, domainItemGraphicalOverlays)
        // Runs only after the overlays are refilled, and passes null to
        // setInitialMapExtentAndHighlight.
        setInitialMapExtentAndHighlight(null)
    }

}
