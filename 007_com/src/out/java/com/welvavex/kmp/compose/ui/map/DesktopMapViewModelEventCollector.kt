/*
 * Turns each incoming map event into map actions by branching on its type. Item and feature events
 * resolve a geometry and either move the map or highlight a feature. The reset event clears the
 * viewpoint. The offline area events start work on the view model's scope. It keeps no state of
 * its own: it reads the wrapped view model's uiState and writes to the flows in its
 * platformMapUiState.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModelEventCollector(private val viewModel: DesktopMapViewModel, private val mapRepository: MapRepository, private val fileDependenciesHelper: FileDependenciesHelperInterface) : FlowCollector<MapEvent> {
	override suspend fun emit(value: MapEvent) {
		when (value) {
			is MapEvent.ViewDomainItemOnMapEvent -> {
				info("MapViewModel - ViewDomainItemOnMapEvent")
				viewModel.setFirstLoadSetInitialExtent(false)
				viewModel.initDomainItemMap(
					domainItemId = value.domainItemId,
					tool = null,
					isWorkingToolTime = true,
					mapActivityUiState = viewModel.initSelectedMapActivityState(),
					showDomainItemCard = value.showDomainItemCard
				)
				// The uiState must be a CommonMapUiState, or this cast throws. A null list leaves
				// domainItem null, so the event falls through to the child lookup.
				val domainItemList = (viewModel.uiState.value as CommonMapUiState).originalDomainItemList.value
				// Matches on id, and the first match wins.
				val domainItem = domainItemList?.firstOrNull { it.id == value.domainItemId }?.domainItem
				if (domainItem != null) {
					// With no stored geometry, nothing is emitted. A parsed geometry that is not a
					// DesktopMapGeometry becomes null, yet a viewpoint with the item selected is
					// still emitted.
					domainItem.geometry?.let { geo ->
						val geometry: DesktopMapGeometry? =
							MapGeometry.parseJsonGeometry(geo) as? DesktopMapGeometry
						info("MapViewModel - ViewDomainItemOnMapEvent domainitemid ${value.domainItemId}")
						viewModel.platformMapUiState.updateMapViewPointFlow.emit(
							MapViewPoint(
								geometry = geometry,
								selectedDomainItemId = value.domainItemId,
								shouldAddPadding = false
							)
						)
					}
				} else {
					// Not a top-level item: look it up among the child domain items and use its graphic's geometry
					val childDomainItem = (viewModel.uiState.value as CommonMapUiState).childDomainItems.value?.values?.flatten()?.firstOrNull { it.domainItem.internalid == value.domainItemId }?.domainItem
					childDomainItem?.let { di ->
						(viewModel.platformMapUiState.childDomainItemGraphicsOverlay.value as GraphicsOverlay).graphics.forEach { graphic ->
							if (graphic.attributes["__id"] == di.internalid) {
								// The geometry and its spatial reference are converted separately.
								// If create returns null, that graphic is skipped.
								MapGeometry.create(
									EsriWktUtils.convert(graphic.geometry), EsriWktUtils.convert(
										graphic.geometry?.spatialReference
									)
								)?.let {
									viewModel.platformMapUiState.updateMapViewPointFlow.emit(
										MapViewPoint(
											geometry = it,
											selectedDomainItemId = value.domainItemId,
											shouldAddPadding = false
										)
									)
								}
							}
						}
					}
				}
			}

			is MapEvent.ViewGisFeatureItemOnMapEvent -> {
				info("MapViewModel - ViewGisFeatureItemOnMapEvent")
				// With no geometry, no highlight call is made.
				value.gisFeatureGeometry?.let { geo ->
					val geometry: DesktopMapGeometry? =
						MapGeometry.parseJsonGeometry(geo) as? DesktopMapGeometry
					viewModel.highlightGISFeature(value.gisFeatureId, geometry)
				}
			}


			is MapEvent.ResetActivityViewOnMapEvent -> {
				info("MapViewModel - ResetActivityViewOnMapEvent")
				// A null geometry and a null selection make up the reset viewpoint.
				viewModel.platformMapUiState.updateMapViewPointFlow.emit(
					MapViewPoint(
						geometry = null,
						selectedDomainItemId = null,
						shouldAddPadding = false
					)
				)
			}

			is MapEvent.CancelDownloadOfflineMapArea -> {
				info(
					msg = "MapViewModel",
					text = "CancelDownloadOfflineMapArea Event"
				)
				// Launched rather than awaited, so emit returns before the cancel finishes.
				// Inside, the steps run in order: cancel, then failure handling, then reset.
				viewModel.viewModelScope.launch(Dispatchers.Default) {
					viewModel.cancelDownloadOfflineMapArea()
					// Retry handling runs only when the event carries an exception.
					value.exception?.let {
						mapRepository.processRetryBehaviorAfterFailure(
							serverId = value.serverId,
							tCExceptions = it
						)
					}
					// Runs whether or not there was an exception.
					viewModel.resetDownloadJobAndOfflineMapMetaData()
				}
			}

			is MapEvent.DownloadOfflineMapArea -> {
				info(
					msg = "MapViewModel",
					text = "DownloadOfflineMapArea Event"
				)
				// The scope passed in is newly created and has no parent job from viewModelScope.
				viewModel.viewModelScope.launch(Dispatchers.Default) {
					viewModel.downloadOfflineMapArea(
						-1L,
						true,
						CoroutineScope(Dispatchers.Default),
						0,
						"0-10000",
						context = Unit
					)
				}
			}

			else -> {
				// Any other event is only logged.
				info("MapViewModel - Unknown Event")
			}
		}
	}
}
