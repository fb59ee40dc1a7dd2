/*
 * Turns each map event from the UI into changes on the map view model's shared state: bottom-sheet
 * content, module-view sheets, split-pane content, UI-state flows, snackbars and one-shot UI
 * actions. The collector holds no state of its own. Every branch reads or writes the view model's
 * mutable flows and helpers directly. Each event is first passed to analytics tracking and then
 * dispatched by its type; types with no branch here fall through to an empty default. Some
 * branches suspend on a flow emit, and others launch work on viewModelScope and return at once.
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
 * Adapts the view model to a FlowCollector, so a flow of MapEvent can be collected straight into
 * it; each emitted event is handled in full before the next one is taken.
 */
internal class MapViewModelEventCollector(private val viewModel: MapViewModel) :
    FlowCollector<MapEvent> {
    override suspend fun emit(event: MapEvent) {
        // Tracking runs for every event, including those that fall to the empty default branch,
        // and always before the event changes any state.
        viewModel.trackAnalyticMapEvent(event)
        when (event) {
            is MapEvent.ViewLayerSelectionEvent -> {
                // In the initial classification list mode on a non-compact screen, the sheet goes
                // to the module view through a suspending emit. In every other case, including
                // list mode on a compact screen, it replaces the main bottom-sheet content.
                if (viewModel.isInInitialClassificationMapModeList() && !event.isCompactScreen) {
                    viewModel._showBottomSheetInModuleView.emit(
                        BottomSheetContent.MapLayerSelectionBottomSheetContent(isScaffold = false),
                    )
                } else {
                    viewModel._bottomSheetContent.value =
                        BottomSheetContent.MapLayerSelectionBottomSheetContent(isScaffold = false)
                }
            }

            is MapEvent.ViewOfflineMapAreasEvent -> {
                // Unlike layer selection, this branch and the next two ignore screen size. Outside
                // list mode the main sheet is replaced; in list mode the sheet always goes to the
                // module view.
                if (!viewModel.isInInitialClassificationMapModeList()) {
                    viewModel._bottomSheetContent.value =
                        BottomSheetContent.MapOfflineMapAreasBottomSheetContent(isScaffold = true)
                } else {
                    viewModel._showBottomSheetInModuleView.emit(
                        BottomSheetContent.MapOfflineMapAreasBottomSheetContent(isScaffold = true),
                    )
                }
            }

            is MapEvent.ViewWebMapsEvent -> {
                if (!viewModel.isInInitialClassificationMapModeList()) {
                    viewModel._bottomSheetContent.value =
                        BottomSheetContent.MapWebMapsBottomSheetContent(isScaffold = true)
                } else {
                    viewModel._showBottomSheetInModuleView.emit(
                        BottomSheetContent.MapWebMapsBottomSheetContent(isScaffold = true),
                    )
                }
            }

            is MapEvent.ViewBaseMapsEvent -> {
                if (!viewModel.isInInitialClassificationMapModeList()) {
                    viewModel._bottomSheetContent.value =
                        BottomSheetContent.BaseMapSelectionBottomSheetContent(isScaffold = true)
                } else {
                    viewModel._showBottomSheetInModuleView.emit(
                        BottomSheetContent.BaseMapSelectionBottomSheetContent(isScaffold = true),
                    )
                }
            }

            is MapEvent.ViewMapLegendEvent -> {
                // Three routes: list mode on a wide screen uses the module view; a compact screen
                // opens the main sheet and then sets the legend; a wide screen outside list mode
                // clears the bottom sheet and shows the legend in the split pane.
                if (viewModel.isInInitialClassificationMapModeList() && !event.isCompactScreen) {
                    viewModel._showBottomSheetInModuleView.emit(
                        BottomSheetContent.MapLegendBottomSheetContent,
                    )
                } else if (event.isCompactScreen) {
                    // The main sheet is opened before its content is set, so the legend appears in
                    // an expanded sheet.
                    viewModel.openMainBottomSheet()
                    viewModel._bottomSheetContent.value =
                        BottomSheetContent.MapLegendBottomSheetContent
                } else {
                    viewModel.updateBottomSheetState(BottomSheetContent.None)
                    viewModel._moduleSplitContent.value = ModuleSplitContent.MapLegend
                }
            }

            is MapEvent.ViewMoreMapActionsEvent -> {
                if (viewModel.isInInitialClassificationMapModeList() && !event.isCompactScreen) {
                    viewModel._showBottomSheetInModuleView.emit(
                        BottomSheetContent.MapMoreActionsBottomSheetContent,
                    )
                } else {
                    viewModel._bottomSheetContent.value =
                        BottomSheetContent.MapMoreActionsBottomSheetContent
                }
            }

            is MapEvent.RegisterSensorEventListener -> {
                // The event's flag decides whether the compass listener is registered or
                // unregistered.
                viewModel.registerCompassEventListener(register = event.register)
            }

            is MapEvent.HideSnackBar -> {
                viewModel.resetSnackBarState()
            }

            is MapEvent.ShowSnackBar -> {
                // The three event fields are copied into a fresh SnackbarState; the message and
                // its type are not checked here.
                viewModel.snackbarUtil.showSnackbar(
                    SnackbarState(
                        message = event.message,
                        type = event.type,
                        showIcon = event.showIcon,
                    ),
                )
            }

            is MapEvent.ShowCustomSnackBar -> {
                // The event itself is forwarded unchanged for the UI to render.
                viewModel._customSnackbarEventFlow.emit(event)
            }

            is MapEvent.CaptureEvent -> {
                // Capture and both zoom events become one-shot MapActionEvents, because only the
                // UI side can act on the map view.
                viewModel._modelToUiEventFlow.emit(MapActionEvent.CaptureActionEvent)
            }

            is MapEvent.ZoomInEvent -> {
                viewModel._modelToUiEventFlow.emit(MapActionEvent.ZoomInEvent)
            }

            is MapEvent.ZoomOutEvent -> {
                viewModel._modelToUiEventFlow.emit(MapActionEvent.ZoomOutEvent)
            }

            is MapEvent.OnDirectionEvent -> {
                // The selected GIS asset and the domain item are looked up independently, so each
                // source that yields a geometry launches driving directions on its own.
                viewModel._uiState.value.gisAssetModel?.let {
                    val mapGeometry = it.geometry?.let { geoJson ->
                        MapGeometry.parseJsonGeometry(geoJson)
                    }
                    // If the asset has no geometry, or parsing returns null, no directions are
                    // launched for it.
                    if (mapGeometry != null) {
                        launchDrivingDirections(
                            mapGeometry = mapGeometry,
                            mapHelper = viewModel.mapRepository.mapHelperInterface,
                        )
                    }
                }
                // The same geometry parsing and launch as above, applied to the domain item found
                // for the view model's current domain item id.
                viewModel.getDomainItemData(viewModel.domainItemId)?.let {
                    val mapGeometry = it.geometry?.let { geoJson ->
                        MapGeometry.parseJsonGeometry(geoJson)
                    }
                    if (mapGeometry != null) {
                        launchDrivingDirections(
                            mapGeometry = mapGeometry,
                            mapHelper = viewModel.mapRepository.mapHelperInterface,
                        )
                    }
                }
            }

            is MapEvent.OnCreateDomainItemWithGisAssetEvent -> {
                // Assets without a layer name are dropped and the rest are deduplicated. For
                // example, layers [A, A, null, B] become [A, B].
                val layersWithSelectedAssets = event.selectedGisAssets.mapNotNull { it.featureLayerName }
                    .distinct()
                val dialogState = viewModel.createDomainItemHelper.getDomainItemTypeDialogStateByLayerNames(
                    event.classificationId,
                    layersWithSelectedAssets,
                    event.selectedGisAssets,
                    isResetFromViewWorkLocation = false,
                )

                // The type dialog state is published first; the drill-down history below is
                // derived from it.
                viewModel.dialogDelegate.updateDialogState(dialogState)
                // When the dialog has no list entries, history starts from the hierarchy root with
                // parent "0". It is wrapped in a one-element list, or left empty if no state could
                // be built.
                val history = if (dialogState.listContent.isNullOrEmpty()) {
                    val classificationId = "0"
                    val state =
                        viewModel.createDomainItemHelper.createDomainItemHierarchyDialogState(
                            parentId = classificationId,
                            extraArgs = dialogState.extraArgs ?: mutableMapOf(),
                        )

                    if (state != null) listOf(state) else emptyList()
                } else {
                    // Otherwise the drill-down starts from the first list entry's item id. Missing
                    // extra args fall back to a new empty mutable map, here and in the root case.
                    viewModel.createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(
                        parentId = dialogState.listContent?.get(0)?.itemId,
                        extraArgs = dialogState.extraArgs ?: mutableMapOf(),
                    )
                }

                viewModel.dialogDelegate.updateDrillDownHistory(history)
            }

            is MapEvent.OnUpdateActivityType -> {
                // Header content is cleared before the mode changes, whatever the new mode is.
                viewModel.clearHeaderContent()

                info("MapViewModel OnUpdateActivityType: ${event.mapMode}")
                // A null mode from the event falls back to feature selection mode.
                val newMode = event.mapMode ?: MapMode.FEATURE_SELECTION_MODE

                viewModel.updateMapMode(newMode)

                // The raw event mode is compared, not newMode, so a null mode takes the else
                // branch. GIS filter mode saves the layers currently shown as the user's layer
                // preferences.
                if (event.mapMode == MapMode.GIS_FILTER_MAP_MODE) {
                    viewModel.uiState.value.mapLayers.value?.values
                        ?.let {
                            // Update saved layers with latest viewed layers
                            viewModel.mapRepository.saveLayerPreferences(viewModel.viewModelScope, it)
                        }
                } else {
                    // Clear the active layers before setting them again
                    viewModel.uiState.value.mapLayers.value = null
                    // Layers are nulled first so that setMapLayers rebuilds them from scratch for
                    // the new mode.
                    viewModel.setMapLayers()
                }
            }

            is MapEvent.ViewCardHeaderDetailEvent -> {
                viewModel.openMainBottomSheet()
            }

            is MapEvent.OnChangeGisFilterQuery -> {
                // A new filter query drops both the active layers and the GIS filter layers before
                // they are rebuilt, so none of the old query's layers survive.
                viewModel.uiState.value.mapLayers.value = null
                viewModel.updateGISFilterMapLayers(null)

                viewModel.setMapLayers()
            }

            is MapEvent.SavedQueryFeaturesResult -> {
                // Saved-query features are pushed into the UI-state flow;
                // ResetSavedQueriesFeaturesEvent below empties the same flow.
                viewModel._uiState.value.savedQueriesFeaturesFlow.emit(event.features)
            }

            is MapEvent.UpdateAssetQueryResult -> {
                // The result is stored on the helper; this branch triggers no work of its own.
                viewModel.identifyFeaturesHelper.identifyQueryResults = event.result
            }

            is MapEvent.ClearIdentifyFeatureHelperState -> {
                viewModel.identifyFeaturesHelper.clearState()
            }

            is MapEvent.BasemapSelectedEvent -> {
                // The preference is persisted first. The list is then remapped so that only items
                // whose value equals the chosen value are selected. For example, choosing Imagery
                // from [Streets, Imagery] gives Streets false and Imagery true.
                viewModel.mapRepository.updateBasemapUserPreference(event.basemapListItem.value)
                // Mark the selected option in the base-map list state.
                val updatedBaseMapListItems = viewModel._baseMapListState.value.map {
                    it.copy(isSelected = it.value == event.basemapListItem.value)
                }
                // A new persistent list is assigned, so the state flow emits a new value.
                viewModel._baseMapListState.value = updatedBaseMapListItems.toPersistentList()
                // The basemap is applied only after both the preference and the list state are
                // updated.
                viewModel.updateBasemap()
            }

            is MapEvent.UpdateBasemapModelEvent -> {
                info("MapViewModel - UpdateBasemapModelEvent")
                viewModel.uiState.value.basemapModelFlow.emit(event.basemapModel)
            }

            is MapEvent.DeleteOfflineMapArea -> {
                // When exactly one downloaded area exists, a cache-delete confirmation dialog is
                // shown instead of deleting. With two or more, or a null list (null compared with
                // 1 is false), the area is deleted directly.
                if (viewModel.uiState.value.offlineMapAreaListState.value?.filter { it.downloaded }?.size == 1) {
                    viewModel.showDeleteOfflineMapCacheDialogAlert(true)
                } else {
                    viewModel.deleteOfflineMapArea(event.offlineMapAreaListItem)
                }
            }

            is MapEvent.ToggleIdentifyFeaturesEvent -> {
                // Enabling also opens the main sheet and selects by Envelope. Disabling sets the
                // Unknown type, which no branch here opens a sheet for.
                val newType = if (event.isEnabled) {
                    viewModel.openMainBottomSheet()
                    Geometry.Type.Envelope
                } else {
                    Geometry.Type.Unknown
                }
                viewModel._uiState.update {
                    it.copy(selectionType = newType)
                }
            }
            is MapEvent.IdentifyFeaturesEvent -> {
                // The button is turned off before the launch. The launch returns immediately, so
                // this collector does not wait for identification to finish.
                viewModel._identifyButtonState.value = false
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.identifyFeatures(event.area, event.currentScale)
                }
            }

            is MapEvent.SelectFeaturesType -> {
                viewModel.openIdentifyFeaturesBottomSheet(
                    BottomSheetContent.IdentifyFeaturesContent(event.featureTypeData, true),
                )
            }

            is MapEvent.ResetFeaturesType -> {
                // Nothing happens when there are no stored identify results. Otherwise the helper
                // state is cleared, and the results are regrouped by type and shown again in the
                // type sheet.
                viewModel.identifyQueryResults?.let { results ->
                    viewModel.identifyFeaturesHelper.clearState()
                    val featureItems = viewModel.splitFeatureItemsByType(results)
                    viewModel.openIdentifyFeaturesTypeBottomSheet(
                        BottomSheetContent.IdentifyFeaturesType(featureItems, true),
                    )
                }
            }

            is MapEvent.SingleTapEvent -> {
                // Taps are ignored unless the current map mode enables identify.
                if (viewModel.uiState.value.mapMode.value.isIdentifyEnabled) {
                    val geometrySize = 30 // Range to identify assets around the single-tap point
                    // The buffer distance scales with the tap's scale factor and is in the units
                    // of the tap's spatial reference. For example, a scale factor of 2 gives 2 ×
                    // 30 = 60 units around the point.
                    val result = GeometryEngine.buffer(
                        event.geometry.geometry,
                        event.geometry.spatialReference,
                        event.scaleFactor * geometrySize,
                    )
                    val buffer = MapGeometry.create(result, event.geometry.spatialReference)
                    if (buffer != null) {
                        // Unlike IdentifyFeaturesEvent, this call is made inline in the collector
                        // rather than in a launched coroutine.
                        viewModel.identifyFeatures(buffer, event.mapScale)
                    } else {
                        warn("Failed to create buffered geometry around single tap point ${event.geometry}")
                    }
                }
            }

            is MapEvent.DomainItemActionEvent -> {
                // Nothing happens when the details header has no domain item id.
                viewModel.detailsHeader?.domainItemId?.let { domainItemId ->
                    val domainItem = viewModel.domainItemRepository.findDomainItemWithCompleteStatus(domainItemId)
                    // When the repository finds no domain item with complete status for this id,
                    // the action is blocked and a warning snackbar is set instead.
                    if (domainItem == null) {
                        viewModel._snackBarState.update {
                            SnackbarState(
                                messageResource = SharedRes.strings.block_action_before_save,
                                type = SnackbarType.WARNING,
                            )
                        }
                    } else {
                        viewModel.viewModelScope.launch {
                            // The runner is invoked with the launched coroutine's own scope as its
                            // argument.
                            DomainItemActionRunner(viewModel, event)(this)
                        }
                    }
                }
            }

            is MapEvent.TogglePanToLocationMode -> {
                // Cycles DO_NOT_PAN → PAN_TO_LOCATION → PAN_TO_LOCATION_AND_COMPASS → DO_NOT_PAN;
                // the when covers every enum value.
                val mapMode = when (viewModel.uiState.value.panToLocationMode.value) {
                    PanToLocationMode.DO_NOT_PAN -> PanToLocationMode.PAN_TO_LOCATION
                    PanToLocationMode.PAN_TO_LOCATION -> PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS
                    PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS -> PanToLocationMode.DO_NOT_PAN
                }

                // The new mode is stored before handleButtonState runs, and the same pair of steps
                // serves PanToLocationModeChanged.
                viewModel._uiState.value.panToLocationMode.update { mapMode }
                viewModel.handleButtonState(mapMode)
            }

            is MapEvent.PanToLocationModeChanged -> {
                val mapMode = event.mode

                viewModel._uiState.value.panToLocationMode.update { mapMode }
                viewModel.handleButtonState(mapMode)
            }

            is MapEvent.CloseModuleSplitContent -> {
                // The split pane is cleared, then the main bottom sheet is reopened in its place.
                viewModel._moduleSplitContent.value = ModuleSplitContent.None
                viewModel.openMainBottomSheet()
            }

            is MapEvent.ResetSavedQueriesFeaturesEvent -> {
                viewModel._uiState.value.savedQueriesFeaturesFlow.emit(emptyList())
            }

            is MapEvent.OpenCollectFeatureBottomSheet -> {
                // The collect-feature sheet is opened with closable set to false, on the scaffold.
                viewModel._bottomSheetContent.value = BottomSheetContent.CollectFeatureBottomSheetContent(
                    closable = false,
                    isScaffold = true,
                )
            }

            is MapEvent.AddPointEvent -> {
                viewModel._uiState.value.addPointFlow.emit(true)
            }

            is MapEvent.AddLocationEvent -> {
                // A null metadata object, null data and an empty list all count as empty, so the
                // add-location request is only sent when there is at least one point.
                val isDrawingGeometryEmpty = viewModel._uiState.value.drawingGeometryWithMetadata?.data.isNullOrEmpty()

                if (!isDrawingGeometryEmpty) {
                    viewModel._uiState.value.addLocationFlow.emit(true)
                } else {
                    info("MapViewModel - AddLocationEvent - No points to add")
                }
            }

            is MapEvent.UndoEvent -> {
                // A null drawing geometry is logged and skipped; otherwise the flow receives the
                // metadata object before its last point is removed.
                val hasDrawingGeometry = viewModel._uiState.value.drawingGeometryWithMetadata != null

                if (hasDrawingGeometry) {
                    viewModel._uiState.value.undoPointFlow.emit(
                        viewModel._uiState.value.drawingGeometryWithMetadata!!,
                    )

                    // Update the drawing geometry data
                    viewModel._uiState.value.drawingGeometryWithMetadata?.data?.apply {
                        // On an empty point list, removeLastOrNull does nothing.
                        removeLastOrNull()
                        // Button enablement is re-evaluated only after the point list has changed.
                        viewModel.uiState.value.enableAddLocation.value = viewModel.shouldEnableAddLocationButton()
                    }
                } else {
                    info("MapViewModel - UndoEvent - No points to undo")
                }
            }

            is MapEvent.ClearPointsEvent -> {
                // Clear the drawing geometry; the geometry follows from the cleared positions
                viewModel._uiState.value.drawingGeometryWithMetadata?.data?.clear()

                // Clear the original metadata
                viewModel._uiState.value.originalMetaData?.data?.clear()

                // The clear signal is emitted after both point lists are emptied, and the
                // add-location button is then re-evaluated against the emptied geometry.
                viewModel._uiState.value.clearPointsFlow.emit(true)
                viewModel.uiState.value.enableAddLocation.value = viewModel.shouldEnableAddLocationButton()
            }

            is MapEvent.UpdateCollectFeatureBottomSheetHeight -> {
                // The reported height is stored as-is in the UI state.
                viewModel._uiState.value.collectFeatureBottomSheetHeight.value = event.height
            }

            // The platform map view model's own collector handles the other events.
            else -> {}
        }
    }
}
