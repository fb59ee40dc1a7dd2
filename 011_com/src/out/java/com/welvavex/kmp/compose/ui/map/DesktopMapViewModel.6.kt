/*
 * Turns the filtered domain items into ArcGIS graphics on per-layer overlays, tracks their
 * combined extent, and refreshes the child-item and saved-query overlays. The item pass projects
 * each native geometry into the map's spatial reference and fetches attributes from the
 * repository. It then adds a Graphic to the overlay for the item's layer and stores the merged
 * extent as a MapGeometry in domainItemsExtent. A mutex makes these passes run one at a time.
 */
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
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import moe.tlaster.precompose.viewmodel.viewModelScope

internal class DesktopMapViewModel : MapViewModel() {

    private val platformMapUiState = DesktopMapUiState()

    private val mutex = Mutex()

    companion object

    private suspend fun MapViewModel.addDomainItemsToGraphicsOverlay(
        map: ArcGISMap?,
        graphicsOverlayMap: Map<MapLayerDomainModel, GraphicsOverlay>?,
    ) {
        // Holding the lock for the whole loop keeps one pass's extent building and overlay
        // additions from mixing with another's.
        mutex.withLock {
            var domainsItemExtent: Envelope? = null
            val spatialReference = map?.spatialReference
            uiState.value.filteredDomainItemList.value?.forEach { item ->
                val featureInfo = item.featureInfo ?: return@forEach
                val graphicOverlay =
                    graphicsOverlayMap?.get(featureInfo.mapLayerSelection?.maplayer)
                val mapGeometry = item.geometry
                var itemGeometry: Geometry? = null
                // Without a map spatial reference every item is skipped, so the extent stays null
                // and domainItemsExtent keeps its old value.
                if (spatialReference == null) return@forEach
                (mapGeometry as? DesktopMapGeometry)?.nativeGeometry?.let { nativeGeometry ->
                    itemGeometry =
                        GeometryEngine.project(nativeGeometry, spatialReference).apply {
                            // A null projection result is logged and only that item is skipped.
                            if (this == null) {
                                errorLog("BaseMapActivity.addDomainItemsToGraphicsOverlay: Cannot project $mapGeometry to spatial reference $spatialReference")
                                return@forEach
                            }
                        }
                }

                // Attributes are looked up only while viewModelScope is active; otherwise the
                // graphic gets none. Entries with empty keys are dropped.
                val graphicAttributes = if (viewModelScope.isActive)
                    mapRepository.getDomainItemAttributes(item).filterKeys { key ->
                        key.isNotEmpty()
                    } else {
                    emptyMap()
                }

                // Items whose geometry is not a DesktopMapGeometry with a native geometry are
                // dropped here, after their attributes were already fetched.
                val itemGeometryNotNull = itemGeometry ?: return@forEach
                // A geometry whose center has x or y exactly 0.0 is still drawn but left out of
                // the extent; for example, a point at (0, 5).
                if (!itemGeometryNotNull.isEmpty &&
                    itemGeometryNotNull.extent.center.x != 0.0 &&
                    itemGeometryNotNull.extent.center.y != 0.0) {
                    // The first qualifying item seeds the extent and each later one is combined
                    // into it.
                    domainsItemExtent = domainsItemExtent?.let { extent ->
                        GeometryEngine.combineExtents(extent, itemGeometryNotNull)
                    } ?: itemGeometryNotNull.extent
                }
                val graphic = Graphic(itemGeometryNotNull, graphicAttributes)
                // If no overlay is mapped to the item's layer, the graphic is built but not shown.
                graphicOverlay?.graphics?.add(graphic)
            }
            domainsItemExtent?.let {
                info("Calculated domain items extent: $it")
                this.domainItemsExtent =
                    MapGeometry.create(EsriWktUtils.convert(it), EsriWktUtils.convert(it.spatialReference))
            }
        }
    }

    override suspend fun updateChildDomainItemGraphics() {
        // Selected graphics are captured before clearing, because the rebuild creates new Graphic
        // objects.
        val selectedGraphics = platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.filter { it.isSelected }
        platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.clear()
        addChildDomainItemsToGraphicOverlay()
        // A new graphic is selected when an old selected one has the same "__id" attribute.
        platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.forEach { graphic ->
            select(graphic, selectedGraphics.any {
                it.attributes["__id"] == graphic.attributes["__id"]
            })
        }
    }

    override fun clearSavedQueryGraphics() {
        platformMapUiState.savedQueryGraphicsOverlay.value.graphics.clear()
    }

    override suspend fun updateSavedQueryGraphics() {
        loadSavedQueryLayers()
    }

}
