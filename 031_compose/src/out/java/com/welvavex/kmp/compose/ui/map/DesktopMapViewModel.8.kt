/*
 * Turns the filtered domain items of a map view model into ArcGIS graphics on per-layer overlays
 * and reports the combined extent of the drawn geometries. It also rebuilds the child-item overlay
 * while keeping the current selection, and it clears or reloads the saved-query graphics. The
 * shared mutex makes overlay population run one call at a time.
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
import org.koin.core.component.KoinComponent

@Suppress(
    names = ["UNCHECKED_CAST"],
)
class DesktopMapViewModel(
    private val platformMapUiState: DesktopMapUiState,
) : MapViewModel(), KoinComponent {
    companion object

    /**
     * Held for the whole of addDomainItemsToGraphicsOverlay, so overlapping calls cannot
     * interleave graphic adds or mix their extent accumulation.
     */
    private val mutex = Mutex()

    private suspend fun addDomainItemsToGraphicsOverlay(
        viewModel: MapViewModel,
        map: ArcGISMap?,
        graphicsOverlayMap: Map<MapLayerDomainModel, GraphicsOverlay>?,
    ) {
        mutex.withLock {
            var domainsItemExtent: Envelope? = null
            // A null map or spatial reference makes every item hit the continue below, so nothing
            // is drawn and no extent is set.
            val spatialReference = map?.spatialReference

            viewModel.uiState.value.filteredDomainItemList.value?.let { domainItemListItems ->
                for (domainItem in domainItemListItems) {
                    // domainItem should have a featureInfo
                    if (domainItem.featureInfo == null) continue
                    val featureInfo = checkNotNull(domainItem.featureInfo)
                    val mapLayer = featureInfo.mapLayerSelection?.maplayer
                    // When no overlay exists for the item's layer, the graphic is still built and
                    // still counts toward the extent, but it is not added anywhere.
                    val graphicsOverlay = graphicsOverlayMap?.get(mapLayer)
                    var esriGeometry: Geometry?

                    if (spatialReference == null) continue
                    val geometry = domainItem.geometry
                    // Only a DesktopMapGeometry yields a native geometry. Any other geometry
                    // leaves this null, so the item produces no graphic and no extent.
                    esriGeometry = (geometry as? DesktopMapGeometry)?.nativeGeometry
                    if (esriGeometry != null) {
                        // Projecting into the map's reference keeps every graphic and the combined
                        // extent in one coordinate system. A failed projection is logged and the
                        // item is skipped.
                        esriGeometry = GeometryEngine.project(esriGeometry, spatialReference)
                        if (esriGeometry == null) {
                            // Error while calculating the projection.
                            errorLog(
                                "BaseMapActivity.addDomainItemsToGraphicsOverlay: Cannot project " +
                                    geometry + " to spatial reference $spatialReference",
                            )
                            continue
                        }
                    }

                    // Attributes are only loaded while the view model scope is still active
                    val attributes: Map<String, Any?> = if (viewModel.viewModelScope.isActive) {
                        // Attributes with empty keys are dropped. An inactive scope gives empty
                        // attributes, but the graphic is still drawn.
                        viewModel.mapRepository.getDomainItemAttributes(domainItem)
                            .filter { it.key.isNotEmpty() }
                    } else {
                        mapOf()
                    }
                    // Empty geometries, and those whose extent center has x or y exactly 0.0, are
                    // drawn but left out of the extent. For example, a point at (0, 5) appears on
                    // the map but not in the extent.
                    esriGeometry?.let { geometry ->
                        if (!(geometry.isEmpty || geometry.extent.center.x == 0.0 || geometry.extent.center.y == 0.0)) {
                            // The first qualifying geometry seeds the extent, and each later one
                            // is merged in through combineExtents.
                            domainsItemExtent =
                                domainsItemExtent?.let { GeometryEngine.combineExtents(it, geometry) }
                                    ?: geometry.extent
                        }

                        val nativeGraphic = Graphic(geometry, attributes)

                        graphicsOverlay?.graphics?.add(nativeGraphic)
                    }
                }
            }

            domainsItemExtent?.let { extent ->
                info("Calculated domain items extent: $extent")

                // This is reached only if at least one geometry qualified. The extent and its
                // spatial reference are converted to WKT for setDomainItemsExtent.
                viewModel.setDomainItemsExtent(MapGeometry.create(EsriWktUtils.convert(extent), EsriWktUtils.convert(extent.spatialReference)))
            }
        }
    }

    /**
     * The selected graphics are captured before the clear, because afterwards they are gone. After
     * the rebuild, each new graphic is selected only if its "__id" matches a previously selected
     * one, and all other graphics are explicitly deselected.
     */
    override suspend fun updateChildDomainItemGraphics() {
        // filter selected ones
        val selectedDomainItems = platformMapUiState.childDomainItemGraphicsOverlay.value
            .graphics.filter { (it as Graphic).isSelected }

        // refresh the full list
        platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.clear()
        addChildDomainItemsToGraphicOverlay()

        // re-select based on the original selection
        platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.forEach { graphic ->
            select(
                graphic = graphic as Graphic,
                isSelected = selectedDomainItems.any { it.attributes["__id"] == graphic.attributes["__id"] },
            )
        }
    }

    override fun clearSavedQueryGraphics() {
        platformMapUiState.savedQueryGraphicsOverlay.value.graphics.clear()
    }

    /**
     * Reloading is delegated entirely to loadSavedQueryLayers.
     */
    override suspend fun updateSavedQueryGraphics() {
        loadSavedQueryLayers()
    }


}
