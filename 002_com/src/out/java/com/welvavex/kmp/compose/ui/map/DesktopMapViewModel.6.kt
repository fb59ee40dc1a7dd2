/*
 * Turns map domain items into ArcGIS graphics on per-layer overlays and rebuilds the overlay of
 * child domain items. Drawing runs under the injected mutex, so overlapping calls that share it do
 * not interleave their graphics or extent updates. The combined extent of the drawn geometries is
 * handed to setDomainItemsExtent. A child rebuild clears its overlay, refills it, then restores
 * selection by matching the "__id" attribute.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModel(
    private val platformMapUiState: DesktopMapUiState,
    private val mutex: Mutex,
) : MapViewModel() {

    companion object

    /**
     * Works on the receiver's uiState and mapRepository, only for items that have featureInfo; if
     * map is null, nothing is drawn and no extent is set.
     */
    private suspend fun MapViewModel.addDomainItemsToGraphicsOverlay(
        map: ArcGISMap?,
        graphicsOverlayMap: Map<MapLayerDomainModel, GraphicsOverlay>?
    ) {
        mutex.withLock {
            var domainItemsExtent: Envelope? = null
            val spatialReference = map?.spatialReference
            uiState.value.filteredDomainItemList.value?.forEach { domainItem ->
                if (domainItem.featureInfo == null) return@forEach
                // A null overlay means the graphic is built but never added, though it can still
                // widen the extent.
                val graphicsOverlay = domainItem.featureInfo?.mapLayerSelection?.maplayer?.let { graphicsOverlayMap?.get(it) }
                val geometry = domainItem.geometry

                spatialReference?.let { nn ->
                    // Items without a native geometry still get their attributes fetched but add no graphic
                    val itemGeo = (geometry as? DesktopMapGeometry)?.nativeGeometry?.let {
                        // When projection fails, the item is logged and skipped, so it neither
                        // draws nor widens the extent.
                        GeometryEngine.project(it, nn) ?: run {
                            errorLog("BaseMapActivity.addDomainItemsToGraphicsOverlay: Cannot project $geometry to spatial reference $nn")
                            return@forEach
                        }
                    }
                    // Once the scope is no longer active, attribute fetching stops and graphics
                    // get an empty map; entries with empty keys are always dropped.
                    val attributes = if (viewModelScope.isActive) {
                        mapRepository.getDomainItemAttributes(domainItem)
                    } else {
                        mapOf()
                    }.filter { it.key.isNotEmpty() }

                    itemGeo?.let {
                        // A centre with x or y exactly 0.0 is drawn but left out of the extent,
                        // e.g. a centre at (0.0, 5.0).
                        if (!it.isEmpty && it.extent.center.x != 0.0 && it.extent.center.y != 0.0) {
                            // The first counted geometry seeds the extent; if combining returns
                            // null, the extent falls back to this geometry's own extent alone.
                            domainItemsExtent = domainItemsExtent?.let { die ->
                                GeometryEngine.combineExtents(die, it) ?: it.extent
                            } ?: it.extent
                        }

                        graphicsOverlay?.graphics?.add(Graphic(it, attributes))
                    }
                }
            }
            if (domainItemsExtent != null) {
                info("Calculated domain items extent: $domainItemsExtent")
                setDomainItemsExtent(MapGeometry.create(EsriWktUtils.convert(domainItemsExtent!!), EsriWktUtils.convert(domainItemsExtent!!.spatialReference)))
            }
        }
    }

    override suspend fun updateChildDomainItemGraphics() {
        // Selection is captured before clearing, since the old graphics are discarded.
        val selectedGraphics = platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.filter {
            it.isSelected
        }
        platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.clear()
        addChildDomainItemsToGraphicOverlay()
        platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.forEach { newGraphic ->
            val selec = selectedGraphics.any { oldGraphic -> oldGraphic.attributes["__id"] == newGraphic.attributes["__id"] }
            select(newGraphic, selec)
        }
    }
}
