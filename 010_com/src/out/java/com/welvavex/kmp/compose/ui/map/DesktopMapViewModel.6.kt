package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModel(
    platformMapUiState: MapUiState, private val mutex: Mutex
) : MapViewModel() {

    /**
     * Throws ClassCastException at construction unless a DesktopMapUiState is passed in.
     */
    private val platformMapUiState = platformMapUiState as DesktopMapUiState

    companion object

    /**
     * Holds the shared mutex for the whole rebuild so concurrent calls cannot interleave graphics
     * or the extent.
     */
    private suspend fun MapViewModel.addDomainItemsToGraphicsOverlay(
        map: ArcGISMap?,
        graphicsOverlayMap: Map<MapLayerDomainModel, GraphicsOverlay>?
    ): Unit = mutex.withLock {
        var domainsItemExtent: Envelope? = null
        (uiState.value as CommonMapUiState).filteredDomainItemList.value?.let { domainItems ->

            val mapSpatialReference = map?.spatialReference

            domainItems.forEach { domainItem ->
                val domainItemFeatureInfo = domainItem.featureInfo ?: return@forEach
                val graphicOverlay =
                    graphicsOverlayMap?.get(domainItemFeatureInfo.mapLayerSelection?.maplayer)

                val domainItemMapGeometry = domainItem.geometry
                // Without a map spatial reference no item can be projected, so every item is
                // skipped.
                val targetSpatialReference = mapSpatialReference ?: return@forEach
                val domainNativeGeometry =
                    (domainItemMapGeometry as? DesktopMapGeometry)?.nativeGeometry
                // Only DesktopMapGeometry carries a native geometry; any other geometry yields
                // null and no graphic is drawn.
                val domainItemGeometry = if (domainNativeGeometry != null) {
                    GeometryEngine.project(
                        domainNativeGeometry, targetSpatialReference
                    ) as? Geometry ?: run {
                        errorLog(
                            "BaseMapActivity.addDomainItemsToGraphicsOverlay: " + "Cannot project $domainItemMapGeometry to spatial reference $targetSpatialReference"
                        )
                        return@forEach
                    }
                } else {
                    null
                }

                // After the scope is cancelled the graphic is still added, but with no attributes.
                // Entries with empty keys are always dropped.
                val domainItemAttributes: Map<String, Any?> = if (viewModelScope.isActive) {
                    mapRepository.getDomainItemAttributes(domainItem)
                        .filter { it.key.isNotEmpty() }
                } else {
                    emptyMap()
                }

                // We don't create geometry for a tag/pin
                val specifiedGeometry = domainItemGeometry ?: return@forEach
                // Empty geometries and those whose extent centre lies on x = 0 or y = 0 are still
                // drawn but do not widen the computed extent.
                if (!(specifiedGeometry.isEmpty || specifiedGeometry.extent.center.x == 0.0 || specifiedGeometry.extent.center.y == 0.0)) {

                    // The first qualifying geometry seeds the extent, and each later one is
                    // unioned into it.
                    domainsItemExtent = domainsItemExtent?.let {
                        GeometryEngine.combineExtents(it, specifiedGeometry)
                    } ?: specifiedGeometry.extent
                }

                val domainItemGraphic = Graphic(specifiedGeometry, domainItemAttributes)
                // An item whose layer has no overlay in the map is not drawn.
                graphicOverlay?.graphics?.add(domainItemGraphic)
            }
            // If no item contributed to the extent, the previous domainItemsExtent is left
            // unchanged.
            domainsItemExtent?.let { envelope ->
                info("Calculated domain items extent: $envelope")
                domainItemsExtent = MapGeometry.create(
                    EsriWktUtils.convert(envelope),
                    EsriWktUtils.convert(envelope.spatialReference)
                )
            }
        }
    }

    override suspend fun updateChildDomainItemGraphics() {
        // Keep whatever graphics are currently selected before we flush and rebuild the graphics overlay
        val currentSelectedGraphics = platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.filter { it.isSelected }
        platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.clear()
        
        addChildDomainItemsToGraphicOverlay()
        
        // Re-apply selections
        platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.forEach { graphic ->
            val shouldBeSelected = currentSelectedGraphics.any { it.attributes["__id"] == graphic.attributes["__id"] }
            select(graphic, shouldBeSelected)
        }
    }

    override fun clearSavedQueryGraphics() {
        platformMapUiState.savedQueryGraphicsOverlay.value.graphics.clear()
    }

    override suspend fun updateSavedQueryGraphics() {
        loadSavedQueryLayers()
    }

    private fun isLayerVisible(
        key: String, defaultVisible: Boolean, isGraphicLayer: Boolean = false
    ): Boolean {
        val mapLayers = (uiState.value as CommonMapUiState).mapLayers.value
        val mapLayer = mapLayers?.get(key)
        val isCurrentClassificationLayer = mapRepository.isMapLayerForCurrentClassification(key)
        // A GIS filter entry takes precedence. Otherwise graphic layers stay hidden, and the rest
        // follow the selected query.
        return if (isGisFilterMapMode()) {
            val filterLayer = (uiState.value as CommonMapUiState).gisFilterMapLayers.value?.get(key)
            // A layer with its own GIS filter entry keeps that visibility.
            if (filterLayer != null) {
                filterLayer.isVisible
            } else if (isGraphicLayer) {
                false
            } else {
                // With a GIS filter selected, only layers matching the selected query are shown.
                if (mapRepository.isGisFilterSelected()) {
                    mapRepository.isMatchingLayerForSelectedQuery(key)
                } else {
                    // No GIS filter selected: use the standard visibility logic.
                    mapRepository.isLayerVisible(key, defaultVisible, isGraphicLayer = false)
                }
            }
        } else if (isCurrentClassificationLayer && mapLayer == null) {
            // A layer of the current classification with no stored entry is shown by default.
            true
        } else if (mapLayer == null && isGraphicLayer) {
            false
        } else {
            mapRepository.isLayerVisible(key, defaultVisible, isGraphicLayer)
        }
    }
}
