/*
 * Routes map events to the desktop map view model. Viewing requests and resets become viewpoint
 * updates on the shared flow, while offline area downloads and cancellations are started as
 * background coroutines. Viewing a domain item first initialises the map for it, then looks the
 * item up in the loaded list and, failing that, among child items, whose geometry comes from the
 * matching graphic in the child overlay. The collector keeps no state of its own; everything it
 * reads and writes lives on the view model.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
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
    private val fileDependenciesHelperInterface: FileDependenciesHelperInterface,
) : FlowCollector<MapEvent> {

    override suspend fun emit(value: MapEvent) {
        // Events not matched below are only logged and otherwise ignored.
        when (value) {
            is MapEvent.ViewDomainItemOnMapEvent -> {
                info("MapViewModel - ViewDomainItemOnMapEvent")
                viewModel.firstLoadSetInitialExtent = false
                // Called before the zoom lookups below; the item is marked as current, and its
                // card is shown only if the event asks for it.
                viewModel.initDomainItemMap(
                    domainItemId = value.domainItemId,
                    initialState = viewModel.initSelectedMapActivityState(),
                    isCurrentDomainItem = true,
                    showDomainItemCard = value.showDomainItemCard,
                )
                // Zoom to the domain item if it is in the loaded list, otherwise to the matching child graphics
                val domainItem = (viewModel.uiState.value as CommonMapUiState)
                    .originalDomainItemList.value?.find { it.id == value.domainItemId }?.domainItem
                // If the item is found but has no geometry, also still yields the item, so the
                // child fallback is skipped and nothing is emitted.
                domainItem?.also {
                    it.geometry?.also { wktStr ->
                        val mapGeometry = MapGeometry.parseJsonGeometry(wktStr) as? DesktopMapGeometry
                        info("MapViewModel - ViewDomainItemOnMapEvent domainitemid ${value.domainItemId}")
                        viewModel.platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                mapGeometry = mapGeometry,
                                otherGeom = listOf(value.domainItemId),
                                isFromGraphicDetails = false,
                            ),
                        )
                    }

                } ?: run {
                    val childDomainItem =
                        (viewModel.uiState.value as CommonMapUiState).childDomainItems.value?.values?.flatten()
                            ?.find { it.domainItem.internalid == value.domainItemId }?.domainItem
                    // When no child matches either, emit ends here, so the event only initialises
                    // the map.
                    childDomainItem ?: return
                    viewModel.platformMapUiState.childDomainItemGraphicsOverlay.value.graphics
                        .forEach { childGraphic ->
                            if (childGraphic.attributes["__id"] == childDomainItem.internalid) {
                                // Graphics are matched by their __id attribute, and every match
                                // emits its own viewpoint from the graphic's geometry and spatial
                                // reference converted through EsriWktUtils, so two matching
                                // graphics give two emissions.
                                val childMapGeom = MapGeometry.create(
                                    EsriWktUtils.convert(childGraphic.geometry),
                                    EsriWktUtils.convert(childGraphic.geometry?.spatialReference),
                                )
                                // A null result from MapGeometry.create skips that graphic.
                                childMapGeom?.also {
                                    viewModel.platformMapUiState.updateMapViewPointFlow.emit(
                                        MapViewPoint(
                                            mapGeometry = it,
                                            otherGeom = listOf(value.domainItemId),
                                            isFromGraphicDetails = false,
                                        ),
                                    )
                                }
                            }
                        }
                }
            }

            is MapEvent.ResetActivityViewOnMapEvent -> {
                info("MapViewModel - ResetActivityViewOnMapEvent")
                // The only effect of this event is a viewpoint with no geometry and no ids.
                viewModel.platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(null, null, isFromGraphicDetails = false),
                )
            }

            is MapEvent.CancelDownloadOfflineMapArea -> {
                info("MapViewModel", "CancelDownloadOfflineMapArea Event")
                // The cancel runs in the view model scope on the default dispatcher, so emit
                // returns at once without waiting for it, and the work ends if that scope is
                // cancelled.
                viewModel.viewModelScope.launch(Dispatchers.Default) {
                    cancelDownloadOfflineMapArea(
                        mapRepository = mapRepository,
                        event = value,
                        viewModel = viewModel,
                    )
                }
            }

            is MapEvent.DownloadOfflineMapArea -> {
                info("MapViewModel", "DownloadOfflineMapArea Event")
                // As with the cancel, the download is launched and not awaited, so later events
                // can be collected while it runs.
                viewModel.viewModelScope.launch(Dispatchers.Default) {
                    downloadOfflineMapArea(
                        event = value,
                        mapRepository = mapRepository,
                        fileDependenciesHelperInterface = fileDependenciesHelperInterface,
                        viewModel = viewModel,
                    )
                }
            }

            is MapEvent.ViewApplicationOnMapEvent -> {
                // The viewpoint uses the current destination location rather than any geometry
                // from the event, and carries the application id with it.
                val mapGeometry = (viewModel.uiState.value as CommonMapUiState).destinationLocation
                info("MapViewModel - ViewApplicationOnMapEvent found applicationId ${value.applicationId}")
                viewModel.platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(
                        mapGeometry = mapGeometry,
                        otherGeom = null,
                        isFromGraphicDetails = false,
                        applicationId = value.applicationId,
                    ),
                )
            }

            else -> info("MapViewModel - Unknown Event")
        }
    }
}
