/*
 * Turns each map event into work on the desktop map view model. Viewing events become MapViewPoint
 * emissions on the platform map UI state's update flow, and each emit is awaited before the event
 * is finished. A domain item's geometry comes from its stored JSON when it is in the filtered
 * list, and otherwise from the matching graphic in the child domain item overlay. Offline map
 * download and cancel events start coroutines in the view model scope on the default dispatcher,
 * so collection does not wait for them.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import moe.tlaster.precompose.viewmodel.viewModelScope

internal class MapEventCollector(
    private val viewModel: DesktopMapViewModel,
    private val mapRepository: MapRepository,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
) : FlowCollector<MapEvent> {

    /**
     * Events of any type not matched below are only logged.
     */
    override suspend fun emit(value: MapEvent) {
        when (value) {
            /**
             * Shows the domain item on the map.
             * */
            is MapEvent.ViewDomainItemOnMapEvent -> {
                info("MapViewModel - ViewDomainItemOnMapEvent")
                viewModel.setFirstLoadSetInitialExtent(false)
                // Starts with no geometry; the item's location reaches the map only through the
                // view point emitted below.
                viewModel.initDomainItemMap(
                    value.domainItemId,
                    null,
                    showMapTools = true,
                    mapActivityUiState = viewModel.initSelectedMapActivityState(),
                    showDomainItemCard = value.showDomainItemCard,
                    mapGeometry = null,
                )
                // None domain item child
                val domainItem = viewModel.uiState.value.filteredDomainItemList.value
                    ?.firstOrNull { domainItem -> domainItem.id == value.domainItemId }?.domainItem
                // Top-level items are matched on id; if none matches or the list is null, children
                // are searched on internalid instead.
                if (domainItem != null) {
                    // An item without geometry emits nothing; geometry that parses to something
                    // other than DesktopMapGeometry still emits, with a null geometry.
                    domainItem.geometry?.let { geometry ->
                        val mapGeometry = MapGeometry.parseJsonGeometry(geometry) as? DesktopMapGeometry
                        info("MapViewModel - ViewDomainItemOnMapEvent domainitemid ${value.domainItemId}")
                        viewModel.platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                mapGeometry,
                                value.domainItemId,
                                updateMapOnly = false
                            )
                        )
                    }
                } else {
                    // Children of all groups are flattened and the first match is used; then every
                    // overlay graphic whose "__id" attribute equals its internalid produces its
                    // own emission, so duplicate graphics give repeated view points.
                    viewModel.uiState.value.childDomainItems.value?.values?.flatten()
                        ?.firstOrNull { displayItem -> displayItem.domainItem.internalid == value.domainItemId }?.domainItem?.let { childDomainItem ->
                            viewModel.platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.forEach { graphic ->
                                if (graphic.attributes["__id"] == childDomainItem.internalid) {
                                    // Graphics for which MapGeometry.create returns null are
                                    // skipped without emitting.
                                    MapGeometry.create(
                                        EsriWktUtils.convert(graphic.geometry),
                                        EsriWktUtils.convert(graphic.geometry?.spatialReference)
                                    )?.let { mapGeometry ->
                                        viewModel.platformMapUiState.updateMapViewPointFlow.emit(
                                            MapViewPoint(
                                                mapGeometry, value.domainItemId, updateMapOnly = false
                                            )
                                        )
                                    }
                                }
                            }
                        }
                }
            }

            /**
             * Shows the GIS feature on the map.
             * */
            is MapEvent.ViewGisFeatureItemOnMapEvent -> {
                info("MapViewModel - ViewGisFeatureItemOnMapEvent")
                // A null geometry means no view point is sent for this feature.
                value.gisFeatureGeometry?.let { gisFeatureGeometry ->
                    viewModel.platformMapUiState.updateMapViewPointFlow.emit(
                        MapViewPoint(
                            MapGeometry.parseJsonGeometry(gisFeatureGeometry) as? DesktopMapGeometry, value.gisFeatureId,
                            updateMapOnly = false
                        )
                    )
                }
            }

            /**
             * Resets the map view point.
             * */
            is MapEvent.ResetActivityViewOnMapEvent -> {
                info("MapViewModel - ResetActivityViewOnMapEvent")
                // Unlike the item events, neither a geometry nor an id is given, and updateMapOnly
                // is false.
                viewModel.platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(
                        mapGeometry = null, domainItemId = null, updateMapOnly = false
                    )
                )
            }

            is MapEvent.CancelDownloadOfflineMapArea -> {
                info("MapViewModel", "CancelDownloadOfflineMapArea Event")
                // cancelOfflineMapDownload runs now to build the block; only that block runs on
                // Dispatchers.Default, and emit returns without waiting for it.
                viewModel.viewModelScope.launch(
                    context = Dispatchers.Default, block = cancelOfflineMapDownload(
                        mapRepository, value, viewModel
                    )
                )
            }
            is MapEvent.DownloadOfflineMapArea -> {
                info("MapViewModel", "DownloadOfflineMapArea Event")
                // Same pattern as cancellation; the file dependencies helper is used only by this
                // download path.
                viewModel.viewModelScope.launch(
                    context = Dispatchers.Default, block = downloadOfflineMapArea(
                        value, mapRepository, fileDependenciesHelper, viewModel
                    )
                )
            }

            else -> info("MapViewModel - Unknown Event")
        }
    }
}
