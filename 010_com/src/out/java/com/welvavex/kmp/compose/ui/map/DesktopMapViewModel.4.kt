/*
 * Turns the current map mode and the selected items into camera and highlight requests for the
 * desktop ArcGIS map view. Every camera change is a MapViewPoint emitted on
 * platformMapUiState.updateMapViewPointFlow, and whatever collects that flow moves the map.
 * setInitialMapExtentAndHighlight reads uiState and the inherited firstLoadSetInitialExtent flag,
 * and clears that flag in every mode. The highlight methods change graphics directly: one toggles
 * selection on the domain-item overlays, and the other redraws the selection overlay before it
 * emits a viewpoint.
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
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import javafx.scene.paint.Color
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModel(
    val platformMapUiState: DesktopMapUiState
) : MapViewModel(){

    /**
     * Chooses the initial extent by map mode. It is suspend because it emits on the flow directly,
     * so callers need a coroutine.
     */
    suspend fun setInitialMapExtentAndHighlight(
        childDomainItemsExtent: DesktopMapGeometry?
    ) {
        // Defaults to true so the first-load flag is cleared after every branch. Only the fallback
        // branch can keep it set.
        var resetFirstLoad = true
        when(uiState.value.mapMode.value){
            // A null child extent emits nothing here, but the first-load flag is still cleared, so
            // this branch will not run a first-load extent again.
            MapMode.VIEW_ASSETS_MODE, MapMode.ADD_CHILD_MAP_MODE -> {
                firstLoadSetInitialExtent = false
                childDomainItemsExtent?.let {
                    // The cast throws ClassCastException if uiState holds a type other than
                    // CommonMapUiState.
                    platformMapUiState.updateMapViewPointFlow.emit(
                        MapViewPoint(
                            point = it,
                            localizeAfterExtentUpdate = true,
                            highlightedDomainItemId = (uiState.value as CommonMapUiState).selectedChildDomainItemId
                        )
                    )
                }
            }
            MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> {
                firstLoadSetInitialExtent = false
                // Flattens the child lists under every key into one list. A null map gives an
                // empty list.
                val childItems = (uiState.value as CommonMapUiState)
                    .childDomainItems.value
                    ?.values
                    ?.flatten()
                    ?: emptyList()
                // localise and apply max scale on single asset
                childDomainItemsExtent?.let {
                    // The scale cap applies with zero or one child item. For example, one asset is
                    // zoomed with the cap, while three assets are fitted to their extent without
                    // it.
                    platformMapUiState.updateMapViewPointFlow.emit(
                        MapViewPoint(
                            point = it,
                            highlightedDomainItemId = null,
                            localizeAfterExtentUpdate = true,
                            applyMaxScaleOnExtentSet = childItems.size <= 1
                        )
                    )
                }
            }
            // Draw mode emits no viewpoint and only clears the first-load flag.
            MapMode.DRAW_MODE -> {
                firstLoadSetInitialExtent = false
                val geometry = (uiState.value as CommonMapUiState).originalMetaData?.toMapGeometry() as? DesktopMapGeometry
            }
            MapMode.ADVANCE_LOCATE_MODE -> {
                firstLoadSetInitialExtent = false
                // A null point asks the view to leave the extent unchanged and only highlight
                // domainItemId.
                platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(
                        point = null,
                        highlightedDomainItemId = domainItemId,
                        localizeAfterExtentUpdate = false
                    )
                )
            }
            MapMode.GIS_FEATURE_MAP_MODE -> {
                firstLoadSetInitialExtent = false
                // If the GIS asset has no geometry, or its JSON does not parse, nothing is
                // emitted.
                uiState.value.gisAssetModel?.geometry?.let{gisFeatureGeometry->
                    MapGeometry.parseJsonGeometry(gisFeatureGeometry)?.let{point ->
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                point = point,
                                highlightedDomainItemId = uiState.value.gisAssetModel?.featureId,
                                localizeAfterExtentUpdate = false
                            )
                        )
                    }
                }
            }
            else -> {
                // Acts only while the first-load flag is still set, so later calls in these modes
                // do nothing.
                if(firstLoadSetInitialExtent){
                    // keep the first-load flag until an extent is available
                    if (domainItemsExtent == null)
                        // Leaving resetFirstLoad false keeps the flag true, so a later call can
                        // apply the extent once domainItemsExtent is set.
                        resetFirstLoad = false
                    else
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                point = domainItemsExtent,
                                localizeAfterExtentUpdate = true,
                                highlightedDomainItemId = null
                            )
                        )
                }
            }
        }
        if (resetFirstLoad)
            firstLoadSetInitialExtent = false
    }

    /**
     * Deselects every graphic in each domain-item overlay, then selects the first graphic whose
     * "__id" attribute equals featureItemId. Each overlay can end up with one selected graphic. A
     * null id matches graphics that have no "__id" attribute.
     */
    @Deprecated("Use selectGraphicInGraphicOverlay instead")
    override fun highlightDomainItem(featureItemId: Long?, updateViewPoint: Boolean) {
        (platformMapUiState.domainItemGraphicalOverlayFlow.value)?.forEach { (_, graphicsOverlay) ->
            graphicsOverlay.graphics.forEach { it.select(false) }
            graphicsOverlay.graphics
                .firstOrNull {
                    // The comparison uses equals on the attribute value, so the id must be stored
                    // as a Long to match.
                    it.attributes["__id"] == featureItemId
                }
                ?.let {
                    it.select(true)
                    if (it.geometry != null && updateViewPoint) {
                        // A coroutine is launched because this override is not suspend. The emit
                        // then runs after the method has returned.
                        viewModelScope.launch {
                            // Builds the viewpoint from the graphic's own geometry, converted to
                            // WKT together with its spatial reference.
                            platformMapUiState.updateMapViewPointFlow.emit(
                                MapViewPoint(
                                    point = MapGeometry.create(EsriWktUtils.convert(it.geometry), EsriWktUtils.convert(it.geometry.spatialReference)),
                                    highlightedDomainItemId = null,
                                    localizeAfterExtentUpdate = false
                                )
                            )
                        }

                    }

                }
        }
    }

    /**
     * Does nothing if mapGeometry is not a DesktopMapGeometry or has no native geometry. Otherwise
     * it clears the selection overlay, so at most one highlight graphic exists at a time.
     */
    fun highlightGISFeature(gisFeatureId: Long? = null, mapGeometry: MapGeometry?) {
        (mapGeometry as? DesktopMapGeometry)?.nativeGeometry?.let { nativeGeometry ->
            (platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.clear()
            // A geometry of any other type adds no graphic, but the viewpoint below is still
            // emitted.
            when(nativeGeometry){
                is Point, is Multipoint -> {
                    // Draws a transparent 15-pixel circle, so only the 3-pixel green outline ring
                    // is visible around the point.
                    val markerSymbol = SimpleMarkerSymbol(
                        SimpleMarkerSymbol.Style.CIRCLE,
                        Color.TRANSPARENT,
                        15f
                    ).apply {
                        // The outline is set after construction through apply, because the marker
                        // is built with only style, colour and size.
                        outline = SimpleLineSymbol(
                            SimpleLineSymbol.Style.SOLID,
                            Color.GREEN,
                            3f
                        )
                    }
                    (platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.add(
                        Graphic(
                            nativeGeometry,
                            mapOf(),
                            markerSymbol
                        )
                    )
                }
                is Polygon -> {
                    // The fill uses fractional RGB 0.75, 0.9, 1.0 at half opacity, so the features
                    // underneath stay visible. The outline is a default SimpleLineSymbol.
                    val trasparentPolygonFillSymbol = SimpleFillSymbol(
                        SimpleFillSymbol.Style.SOLID,
                        Color.color(0.75,0.9,1.0,0.5),
                        SimpleLineSymbol()
                    )
                    (platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.add(
                        Graphic(
                            nativeGeometry,
                            mapOf(),
                            trasparentPolygonFillSymbol
                        )
                    )
                }
                is Polyline -> {
                    // Draws a dashed 8-pixel line at half opacity over the feature.
                    val polylineSymbol = SimpleLineSymbol(
                        SimpleLineSymbol.Style.DASH,
                        Color.color(0.0,0.98,1.0,0.5),
                        8f
                    )
                    (platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.add(
                        Graphic(
                            nativeGeometry,
                            mapOf(),
                            polylineSymbol
                        )
                    )
                }
            }
            // The feature id is passed as the highlight only in GIS filter mode. In any other mode
            // the view gets null.
            val highlightedDomainItemId = if(isGisFilterMapMode()) gisFeatureId else null
            // Launched rather than awaited because this function is not suspend, so the graphic
            // appears before the camera moves.
            viewModelScope.launch {
                platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(
                        point = mapGeometry,
                        highlightedDomainItemId = highlightedDomainItemId,
                        localizeAfterExtentUpdate = true
                    )
                )
            }

        }

    }

    companion object

}
