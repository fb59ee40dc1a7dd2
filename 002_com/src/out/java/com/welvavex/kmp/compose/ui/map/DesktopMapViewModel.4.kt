/*
 * Keeps the desktop map's viewpoint and selection graphics in step with the shared map state.
 * setInitialMapExtentAndHighlight chooses a target geometry from the current map mode and emits it
 * as a MapViewPoint on platformMapUiState's update flow. highlightGISFeature redraws the selection
 * overlay with a symbol chosen by geometry type, then emits a viewpoint for that geometry from a
 * coroutine. highlightDomainItem deselects, then reselects, graphics across the domain item
 * overlays by an id attribute. The inherited firstLoadSetInitialExtent flag decides whether the
 * default extent is still applied on a later call.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.Multipoint
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.symbology.SimpleFillSymbol
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol
import com.welvavex.data.FeatureItem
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

class DesktopMapViewModel : MapViewModel() {
    companion object {
        /**
         * Attribute key holding each graphic's item id; highlightDomainItem matches it against
         * featureItemId with ==, so the stored value must be a Long to ever match.
         */
        const val GRAPHIC_ATTRIBUTE_ID = "__id"
    }

    /**
     * Holds the overlays and the viewpoint flow that every method here writes to.
     */
    private val platformMapUiState = DesktopMapUiState()
    /**
     * Every mode-specific branch clears firstLoadSetInitialExtent at once. The default branch
     * emits only while that flag is still set, so the default extent is applied at most once.
     */
    suspend fun setInitialMapExtentAndHighlight(childDomainItemsExtent: DesktopMapGeometry?) {
        var isExtentLoaded = true
        // The state is cast without a check, so any state that is not a CommonMapUiState throws
        // ClassCastException here.
        when ((uiState.value as CommonMapUiState).mapMode.value) {
            MapMode.ADVANCE_LOCATE_MODE -> {
                firstLoadSetInitialExtent = false
                // No geometry and updateExtent false: only domainItemId is passed, so the current
                // extent is kept.
                platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(
                        null,
                        domainItemId,
                        updateExtent = false
                    )
                )
            }

            MapMode.DRAW_MODE -> {
                // In this mode only the flag is cleared; no viewpoint is emitted.
                firstLoadSetInitialExtent = false
                (uiState.value as CommonMapUiState).originalMetaData?.toMapGeometry()?.let {
                    if (it is DesktopMapGeometry) {

                    }
                }
            }

            MapMode.VIEW_ASSETS_MODE, MapMode.ADD_CHILD_MAP_MODE -> {
                firstLoadSetInitialExtent = false
                // A null extent emits nothing; otherwise the selected child id travels with the
                // extent.
                childDomainItemsExtent?.let {
                    platformMapUiState.updateMapViewPointFlow.emit(
                        MapViewPoint(
                            it,
                            (uiState.value as CommonMapUiState).selectedChildDomainItemId,
                            updateExtent = true
                        )
                    )
                }
            }

            MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> {
                firstLoadSetInitialExtent = false
                // Counts items across all child groups, with a null map counting as 0. For
                // example, groups of sizes 1 and 0 give 1, which forces zoom; 0 also forces zoom;
                // 2 does not.
                val totalItems =
                    (uiState.value as CommonMapUiState).childDomainItems.value?.values?.flatten()?.size
                        ?: 0
                childDomainItemsExtent?.let {
                    platformMapUiState.updateMapViewPointFlow.emit(
                        MapViewPoint(
                            it,
                            null,
                            updateExtent = true,
                            forceZoom = totalItems <= 1
                        )
                    )
                }
            }

            MapMode.GIS_FEATURE_MAP_MODE -> {
                // Nothing is emitted when the asset has no geometry or when the JSON parse returns
                // null; the feature id goes with the parsed geometry.
                firstLoadSetInitialExtent = false
                (uiState.value as CommonMapUiState).gisAssetModel?.geometry?.let { geometry ->
                    MapGeometry.parseJsonGeometry(geometry)?.let { mapGeometry ->
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                mapGeometry,
                                (uiState.value as CommonMapUiState).gisAssetModel?.featureId,
                                updateExtent = false
                            )
                        )
                    }
                }
            }

            else -> {
                // Emits the overall domain item extent only on a first load.
                if (firstLoadSetInitialExtent) {
                    val extent = domainItemsExtent
                    // A null extent clears isExtentLoaded, so the flag survives and a later call,
                    // once the extent exists, can still apply it.
                    if (extent == null) {
                        // no extent yet, keep the first-load flag for a later call
                        isExtentLoaded = false
                    } else {
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                extent,
                                null,
                                updateExtent = true
                            )
                        )
                    }
                }
            }
        }

        // Runs after every branch, so only the default branch with a null extent leaves the flag
        // set.
        if(isExtentLoaded){
            firstLoadSetInitialExtent = false
        }
    }

    /**
     * Highlighting GIS assets on the map
     */
    fun highlightGISFeature(featureItem: FeatureItem) {
        (featureItem.mapGeometry as DesktopMapGeometry).nativeGeometry?.let { geometryNative ->

            val clonedGeometry = geometryNative

            // step 1 of highlighting - remove previous markers
            (platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.clear()

            // Points and multipoints get a transparent 15-point circle with a 3-point green
            // outline, which draws a ring around the feature. The overlay was cleared above and
            // the type checks exclude one another, so at most one graphic is added. A geometry of
            // any other type leaves the overlay empty.
            if (clonedGeometry is Point || clonedGeometry is Multipoint) {
                val markerSymbolScale =
                    SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.TRANSPARENT, 15f)
                val markerOutLine = SimpleLineSymbol(
                    SimpleLineSymbol.Style.SOLID,
                    Color.GREEN,
                    3f
                )
                markerSymbolScale.outline = markerOutLine
                val selectedGraphic =
                    Graphic(clonedGeometry as Geometry, emptyMap(), markerSymbolScale)
                (platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.add(
                    selectedGraphic
                )
            }

            if (clonedGeometry is Polygon) {
                // A solid blue fill at 0.5 opacity with a default line outline.
                val polygonFillSymbol =
                    SimpleFillSymbol(
                        SimpleFillSymbol.Style.SOLID,
                        Color.color(0.0, 0.0, 1.0, 0.5),
                        SimpleLineSymbol()
                    )
                val selectedGraphic =
                    Graphic(clonedGeometry as Geometry, emptyMap(), polygonFillSymbol)
                (platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.add(
                    selectedGraphic
                )
            }

            if (clonedGeometry is Polyline) {
                // An 8-point solid line in the same half-transparent blue.
                val polylineSymbol =
                    SimpleLineSymbol(
                        SimpleLineSymbol.Style.SOLID,
                        Color.color(0.0, 0.0, 1.0, 0.5),
                        8f
                    )
                val selectedGraphic =
                    Graphic(clonedGeometry as Geometry, emptyMap(), polylineSymbol)
                (platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.add(
                    selectedGraphic
                )
            }

            // update map extent
            viewModelScope.launch {
                // This runs in a coroutine, so the emit may happen after the method returns. The
                // geometry is converted to WKT plus its spatial reference and rebuilt as a
                // MapGeometry. updateExtent is true here, unlike in highlightDomainItem.
                getPlatformMapUiState().updateMapViewPointFlow.emit(
                    MapViewPoint(
                        MapGeometry.create(
                            EsriWktUtils.convert(clonedGeometry),
                            EsriWktUtils.convert(clonedGeometry.spatialReference)
                        ),
                        null,
                        updateExtent = true
                    )
                )
            }
        }
    }

    @Deprecated("Use selectGraphicInGraphicOverlay instead")
    override fun highlightDomainItem(featureItemId: Long?, updateViewPoint: Boolean) {
        // A null overlay map does nothing. Each overlay is handled on its own: every graphic in it
        // is deselected first, so at most one graphic per overlay ends up selected.
        platformMapUiState.domainItemGraphicalOverlayFlow.value?.forEach { (_, graphicsOverlay) ->

            //first i will deselect all graphics for this graphics overlay
            graphicsOverlay.graphics.forEach { graphic ->
                select(graphic, false)
            }

            val selectedGraphic =
                graphicsOverlay.graphics.firstOrNull { graphic -> graphic.attributes[GRAPHIC_ATTRIBUTE_ID] == featureItemId }

            // If no graphic matches, the overlay is left with every graphic deselected.
            selectedGraphic?.let {
                select(graphic = selectedGraphic, select = true)

                // A matching graphic without a geometry is still selected, but no viewpoint is
                // emitted for it.
                selectedGraphic.geometry?.let {
                    if (updateViewPoint) {
                        // update map extent
                        viewModelScope.launch {
                            // This emits once for each overlay that has a match. Because
                            // updateExtent is false, the map keeps its extent rather than fitting
                            // it to the geometry.
                            getPlatformMapUiState().updateMapViewPointFlow.emit(
                                MapViewPoint(
                                    MapGeometry.create(
                                        EsriWktUtils.convert(selectedGraphic.geometry),
                                        EsriWktUtils.convert(selectedGraphic.geometry.spatialReference)
                                    ),
                                    null,
                                    updateExtent = false
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
