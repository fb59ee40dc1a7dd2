/*
 * Turns each map event into changes on MapViewModel: it writes the view model's private backing
 * state, emits to its shared flows, calls its helpers and repositories, and launches coroutines
 * for feature identification and domain item actions. Every event is handed to analytics before
 * any branch runs. Panel events choose a target based on map mode: in FEATURE_SELECTION_MODE the
 * content goes to the module-view flow, and otherwise it is written as the bottom-sheet value. The
 * emit calls inside the branches suspend this collector until the receiving flow accepts the
 * value.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.esri.core.geometry.GeometryEngine
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.launchDrivingDirections
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.shared.resources.SharedRes
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Dispatches each collected MapEvent to view-model state, flows and helpers in this single when
 * block; event types without a branch here are only tracked.
 */
class MapEventCollector(private val viewModel: MapViewModel) : FlowCollector<MapEvent> {
	@Suppress("CyclomaticComplexMethod", "LongMethod")
	override suspend fun emit(event: MapEvent) {
		// Tracking runs before the when, so events that later return early from emit are still
		// reported.
		viewModel.trackAnalyticMapEvent(event, viewModel.analytics)
		when (event) {
			is MapEvent.UpdateAssetQueryResult -> {
				viewModel.identifyFeaturesHelper.setIdentifyQueryResults(event.result)
			}

			is MapEvent.ClearIdentifyFeatureHelperState -> {
				viewModel.identifyFeaturesHelper.clearState()
			}

			is MapEvent.BasemapSelectedEvent -> {
				viewModel.mapRepository.updateBasemapUserPreference(event.basemapListItem.value)
				// Rebuilds the whole list so that only items whose value equals the chosen one are
				// marked selected. For example, [A selected, B] with B chosen becomes [A
				// unselected, B selected]. The stored preference is written first, and the basemap
				// is refreshed only after the list is updated.
				viewModel._baseMapListState.value = viewModel._baseMapListState.value.map {
					it.copy(selected = (it.value == event.basemapListItem.value))
				}.toPersistentList()
				viewModel.updateBasemap()
			}

			is MapEvent.UpdateBasemapModelEvent -> {
				info("MapViewModel - UpdateBasemapModelEvent")
				viewModel.uiState.value.basemapModelFlow.emit(event.basemapModel)
			}

			is MapEvent.DeleteOfflineMapArea -> {
				// A null area list gives null == 1, which is false, so the area is deleted
				// directly. The count covers every downloaded area, not only the one in the event.
				val onlyOneOfflineMapDownloaded =
					viewModel.uiState.value.offlineMapAreaListState.value?.filter { it.downloaded }?.size == 1
				when {
					onlyOneOfflineMapDownloaded -> {
						viewModel.showDeleteOfflineMapCacheDialogAlert(true)
					}

					else -> viewModel.deleteOfflineMapArea(event.offlineMapAreaListItem)
				}
			}

			is MapEvent.ToggleIdentifyFeaturesEvent -> {
				// Enabling opens the main bottom sheet and uses envelope selection. Disabling only
				// resets the type to Unknown and leaves the sheet open.
				val selectionMode =
					if (event.isEnabled) {
						viewModel.openMainBottomSheet()
						Geometry.Type.Envelope
					} else {
						Geometry.Type.Unknown
					}
				viewModel._uiState.update { it.copy(mapSelectionType = selectionMode) }
			}

			is MapEvent.IdentifyFeaturesEvent -> {
				// The button is switched off before the work starts on the IO dispatcher, and emit
				// returns without waiting for the identification to finish.
				viewModel._identifyButtonState.value = false
				viewModel.viewModelScope.launch(Dispatchers.IO) { identifyFeaturesInBackground(viewModel, event) }
			}

			is MapEvent.SelectFeaturesType -> {
				val bottomSheetContent = BottomSheetContent.IdentifyFeaturesContent(event.featureTypeData, true)
				viewModel.openIdentifyFeaturesBottomSheet(bottomSheetContent)
			}

			is MapEvent.ResetFeaturesType -> {
				val features = viewModel.identifyQueryResults
				// With no stored results, emit returns before the helper state is cleared or any
				// sheet is opened.
				features ?: return
				viewModel.identifyFeaturesHelper.clearState()
				val featuresByType = viewModel.splitFeatureItemsByType(features)
				val content =
					BottomSheetContent.IdentifyFeaturesType(
						featuresByType,
						true,
					)
				viewModel.openIdentifyFeaturesTypeBottomSheet(content)
			}

			is MapEvent.SingleTapEvent -> {
				// Taps are ignored unless the current map mode has identify enabled.
				if (viewModel.uiState.value.mapMode.value.isIdentifyEnabled()) {
					// The buffer radius grows with the scale factor: a factor of 0.5 gives 15, and
					// a factor of 2 gives 60.
					val bufferedPolygon =
						GeometryEngine.buffer(
							event.geometry.geometry,
							event.geometry.spatialReference,
							distance = event.scaleFactor * 30,
						)
					val bufferedPointGeometry = MapGeometry.create(bufferedPolygon, event.geometry.spatialReference)
					// If the geometry cannot be created, only a warning is logged and no
					// identification runs.
					if (bufferedPointGeometry != null) {
						viewModel.identifyFeatures(bufferedPointGeometry, event.mapScale)
					} else {
						warn("Failed to create buffered geometry around single tap point ${event.geometry}")
					}
				}
			}

			is MapEvent.DomainItemActionEvent -> {
				// If there is no details header or item id, the event does nothing and shows no
				// message.
				viewModel.detailsHeader?.let { detailsHeader ->
					detailsHeader.domainItemId?.let { domainItemId ->
						val isCompleteItem = viewModel.domainItemRepository.findDomainItemWithCompleteStatus(domainItemId)
						// A null lookup shows a warning snackbar and returns from emit, so the
						// action is never launched.
						isCompleteItem ?: run {
							viewModel._snackBarState.update {
								SnackbarState(
									resId = SharedRes.strings.block_action_before_save,
									type = SnackbarType.WARNING,
								)
							}
							return
						}

						// This launch passes no dispatcher, so it uses the scope's default context
						// and is not moved to IO.
						viewModel.viewModelScope.launch { domainItemActionInBackground(viewModel, event) }
					}
				}
			}

			is MapEvent.CaptureEvent -> viewModel._modelToUiEventFlow.emit(MapActionEvent.CaptureActionEvent)
			is MapEvent.ZoomInEvent -> viewModel._modelToUiEventFlow.emit(MapActionEvent.ZoomInEvent)
			is MapEvent.ZoomOutEvent -> viewModel._modelToUiEventFlow.emit(MapActionEvent.ZoomOutEvent)
			is MapEvent.OnDirectionEvent -> {
				// The asset geometry and the domain item geometry are checked separately. Each one
				// that is present and parses starts its own directions launch, so both can run.
				viewModel._uiState.value.gisAssetModel?.geometry?.let {
					val geometry = MapGeometry.parseJsonGeometry(it)
					geometry?.let { launchDrivingDirections(geometry, viewModel.mapRepository.mapHelperInterface) }
				}

				viewModel.getDomainItemData(viewModel.domainItemId)?.geometry?.let {
					val geometry = MapGeometry.parseJsonGeometry(it)
					geometry?.let { launchDrivingDirections(geometry, viewModel.mapRepository.mapHelperInterface) }
				}
			}

			is MapEvent.ViewLayerSelectionEvent -> {
				// Layer selection, legend and more-actions go to the module view only in feature
				// selection mode on a non-compact screen. The offline, web map and basemap panels
				// below check the mode alone.
				if (viewModel.uiState.value.mapMode.value == MapMode.FEATURE_SELECTION_MODE && !event.isCompactScreen) {
					viewModel._showBottomSheetInModuleView
						.emit(BottomSheetContent.MapLayerSelectionBottomSheetContent(false))
				} else {
					viewModel._bottomSheetContent.value = BottomSheetContent.MapLayerSelectionBottomSheetContent(false)
				}
			}

			is MapEvent.ViewOfflineMapAreasEvent -> {
				if (viewModel.uiState.value.mapMode.value != MapMode.FEATURE_SELECTION_MODE) {
					viewModel._bottomSheetContent.value = BottomSheetContent.MapOfflineMapAreasBottomSheetContent(true)
				} else {
					viewModel._showBottomSheetInModuleView
						.emit(BottomSheetContent.MapOfflineMapAreasBottomSheetContent(true))
				}
			}

			is MapEvent.ViewWebMapsEvent -> {
				if (viewModel.uiState.value.mapMode.value != MapMode.FEATURE_SELECTION_MODE) {
					viewModel._bottomSheetContent.value = BottomSheetContent.MapWebMapsBottomSheetContent(true)
				} else {
					viewModel._showBottomSheetInModuleView
						.emit(BottomSheetContent.MapWebMapsBottomSheetContent(true))
				}
			}

			is MapEvent.ViewBaseMapsEvent -> {
				if (viewModel.uiState.value.mapMode.value != MapMode.FEATURE_SELECTION_MODE) {
					viewModel._bottomSheetContent.value = BottomSheetContent.BaseMapSelectionBottomSheetContent(true)
				} else {
					viewModel._showBottomSheetInModuleView
						.emit(BottomSheetContent.BaseMapSelectionBottomSheetContent(true))
				}
			}

			is MapEvent.ViewMapLegendEvent -> {
				if (viewModel.uiState.value.mapMode.value == MapMode.FEATURE_SELECTION_MODE && !event.isCompactScreen) {
					viewModel._showBottomSheetInModuleView
						.emit(BottomSheetContent.MapLegendBottomSheetContent)
				} else {
					// On a wide screen outside feature selection mode, the bottom sheet is cleared
					// and the legend opens in the split pane instead.
					if (event.isCompactScreen) {
						viewModel._bottomSheetContent.value = BottomSheetContent.MapLegendBottomSheetContent
					} else {
						viewModel.updateBottomSheetState(BottomSheetContent.None)
						viewModel._moduleSplitContent.value = ModuleSplitContent.MapLegend
					}
				}
			}

			is MapEvent.ViewMoreMapActionsEvent -> {
				if (viewModel.uiState.value.mapMode.value == MapMode.FEATURE_SELECTION_MODE && !event.isCompactScreen) {
					viewModel._showBottomSheetInModuleView.emit(BottomSheetContent.MapMoreActionsBottomSheetContent)
				} else {
					viewModel._bottomSheetContent.value = BottomSheetContent.MapMoreActionsBottomSheetContent
				}
			}

			is MapEvent.RegisterSensorEventListener -> viewModel.registerCompassEventListener(event.register)
			is MapEvent.HideSnackBar -> viewModel.resetSnackBarState()
			is MapEvent.ShowSnackBar ->
				viewModel.snackbarUtil.showSnackbar(
					snackbarState =
						SnackbarState(
							type = event.type,
							text = event.message,
							showIcon = event.showIcon,
						),
				)

			is MapEvent.ShowCustomSnackBar -> viewModel._customSnackbarEventFlow.emit(event)
			is MapEvent.OnCreateDomainItemWithGisAssetEvent -> {
				// Assets without a layer name are dropped and repeated names are merged. For
				// example, layers "A", "A" and null give ["A"].
				val layerNames = event.selectedGisAssets
					.mapNotNull { it.featureLayerName }
					.distinct()
				val dialogState = viewModel.createDomainItemHelper.getDomainItemTypeDialogStateByLayerNames(
					viewModel.createDomainItemHelper,
					classificationsId = event.classificationId,
					layerNames = layerNames,
					selectedGisAssets = event.selectedGisAssets,
				)
				viewModel.dialogDelegate.updateDialogState(dialogState)

				val subList = dialogState.listContent
				val newHistory =
					if (subList.isNullOrEmpty()) {
						listOfNotNull(
							viewModel.createDomainItemHelper.createDomainItemHierarchyDialogState(
								"0",
								dialogState.extraArgs ?: mutableMapOf(),
							),
						)
					} else {
						// Otherwise the drill-down starts from the first list item's id, which may
						// be null. Missing extra args are replaced with an empty map in both
						// cases.
						viewModel.createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(
							subList[0]?.itemId,
							dialogState.extraArgs ?: mutableMapOf(),
						)
					}
				viewModel.dialogDelegate.updateDrillDownHistory(newHistory)
			}

			is MapEvent.TogglePanToLocationMode -> {
				val current = viewModel.uiState.value.panToLocationMode.value
				// Each tap moves through the cycle DO_NOT_PAN, then PAN_TO_LOCATION, then
				// PAN_TO_LOCATION_AND_COMPASS, and back to the start. The when has no else branch,
				// so adding a mode forces a new branch here.
				val newMode =
					when (current) {
						PanToLocationMode.DO_NOT_PAN -> PanToLocationMode.PAN_TO_LOCATION
						PanToLocationMode.PAN_TO_LOCATION -> PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS
						PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS -> PanToLocationMode.DO_NOT_PAN
					}
				// The nested mode flow is updated in place, and the surrounding uiState value is
				// not copied.
				viewModel._uiState.value.panToLocationMode.update { newMode }
			}

			is MapEvent.PanToLocationModeChanged -> {
				viewModel._uiState.value.panToLocationMode.update { event.mode }
			}

			is MapEvent.CloseModuleSplitContent -> {
				viewModel._moduleSplitContent.value = ModuleSplitContent.None
			}

			is MapEvent.OpenCollectFeatureBottomSheet -> {
				// The collect-feature sheet opens with the identify FAB hidden and asks for the
				// bottom sheet to be reset.
				viewModel._bottomSheetContent.value =
					BottomSheetContent.CollectFeatureBottomSheetContent(
						showIdentifyFeaturesFABButton = false,
						shouldResetBottomSheet = true,
					)
			}

			is MapEvent.AddPointEvent -> {
				viewModel._uiState.value.addPointFlow.emit(true)
			}

			is MapEvent.AddLocationEvent -> {
				val points = viewModel.drawingGeometryWithMetadata?.data
				// A null drawing counts the same as an empty one, so the add-location signal is
				// emitted only when at least one point exists.
				if (points.isNullOrEmpty()) {
					info("MapViewModel - AddLocationEvent - No points to add")
				} else {
					viewModel._uiState.value.addLocationFlow.emit(true)
				}
			}

			is MapEvent.UndoEvent -> {
				if (viewModel.drawingGeometryWithMetadata == null) {
					info("MapViewModel - UndoEvent - No points to undo")
				} else {
					// The current drawing is emitted first, then its last point is removed and the
					// add-location button is re-evaluated. If data is null, neither of those two
					// steps runs.
					viewModel._uiState.value.undoPointFlow.emit(viewModel.drawingGeometryWithMetadata!!)
					viewModel.drawingGeometryWithMetadata?.data?.let {
						it.removeLastOrNull()
						viewModel.uiState.value.enableAddLocation.value = viewModel.shouldEnableAddLocationButton()
					}
				}
			}

			is MapEvent.ClearPointsEvent -> {
				// Both the points and the geometry are cleared before the clear signal goes out.
				// Then the add-location button is re-evaluated from the emptied drawing.
				viewModel.drawingGeometryWithMetadata?.data?.clear()
				viewModel.drawingGeometryWithMetadata?.geometry = null
				viewModel._uiState.value.clearPointsFlow.emit(true)
				viewModel.uiState.value.enableAddLocation.value = viewModel.shouldEnableAddLocationButton()
			}

			else -> {}
		}
	}
}
