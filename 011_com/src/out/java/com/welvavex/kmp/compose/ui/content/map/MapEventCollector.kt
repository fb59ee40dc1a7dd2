/*
 * Routes each MapEvent from the map screen into MapViewModel. Every event is first recorded for
 * analytics, then a single when dispatch handles it in one of three ways: it changes view-model
 * state (map mode, layers, basemap list, pan mode, drawing points), it emits into the view model's
 * flows for the UI to react to, or it launches coroutines in viewModelScope for slower work. Many
 * branches choose between emitting a sheet to _showBottomSheetInModuleView and setting
 * _bottomSheetContent, based on isInInitialClassificationMapModeList and, for some events, a
 * compact-screen flag. The collector keeps no state of its own, and as a FlowCollector its emit is
 * called once per event in collection order.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.launchDrivingDirections
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Holds only the view model and reaches directly into its underscore-prefixed mutable state, so
 * any renaming or re-scoping of those members affects this class.
 */
internal class MapEventCollector(
    private val viewModel: MapViewModel,
) : FlowCollector<MapEvent> {

    /**
     * Suspends while it emits into the view model's flows. A bare return inside a branch
     * (ResetFeaturesType, AddLocationEvent, UndoEvent) exits the whole handler for that event.
     */
    override suspend fun emit(mapEvent: MapEvent) {
        // Tracking runs before the dispatch, so every event is recorded, including those that end
        // in the else branch or an early return.
        viewModel.trackAnalyticMapEvent(mapEvent = mapEvent)
        when (mapEvent) {
            is MapEvent.OnUpdateActivityType -> {
                viewModel.clearHeaderContent()
                info("MapViewModel OnUpdateActivityType: ${mapEvent.mapMode}")
                // A null mode falls back to FEATURE_SELECTION_MODE for the update. The test below
                // still uses the raw event value, so a null mode takes the else branch and resets
                // the layers.
                val savedMapMode = mapEvent.mapMode ?: MapMode.FEATURE_SELECTION_MODE
                viewModel.updateMapMode(newMapMode = savedMapMode)

                if (mapEvent.mapMode == MapMode.GIS_FILTER_MAP_MODE) {
                    // In GIS filter mode the current layers are saved as preferences. If the layer
                    // map is null, nothing is saved.
                    val currentLayers = viewModel.uiState.value.mapLayers.value
                    currentLayers?.values?.let {
                        viewModel.saveLayerPreferences(viewModel.viewModelScope, it)
                    }
                } else {
                    // The layer value is set to null before setMapLayers is called, so that call
                    // sees no layers left over from the previous mode.
                    viewModel.uiState.value.mapLayers.apply { value = null }
                    viewModel.setMapLayers()
                }
            }

            is MapEvent.ViewCardHeaderDetailEvent -> {
                viewModel.apply {
                    openMainBottomSheet()
                }
            }

            is MapEvent.OnChangeGisFilterQuery -> {
                // A new GIS filter query clears the layer value and the GIS filter layers (passing
                // null) before the layers are set again.
                viewModel.uiState.value.mapLayers.apply { value = null }
                viewModel.updateGISFilterMapLayers(null)
                viewModel.setMapLayers()
            }

            is MapEvent.SavedQueryFeaturesResult -> {
                // Query features go into savedQueriesFeaturesFlow. ResetSavedQueriesFeaturesEvent
                // emits an empty list into the same flow to clear them.
                viewModel._uiState.value.savedQueriesFeaturesFlow.emit(mapEvent.features)
            }

            is MapEvent.UpdateAssetQueryResult -> {
                viewModel.identifyFeaturesHelper.apply {
                    setIdentifyQueryResults(mapEvent.result)
                }
            }

            is MapEvent.ClearIdentifyFeatureHelperState -> {
                viewModel.identifyFeaturesHelper.apply {
                    clearState()
                }
            }

            is MapEvent.BasemapSelectedEvent -> {
                viewModel.apply {
                    // The preference is stored first. The list is then rebuilt so that isSelected
                    // is true exactly where an item's value equals the chosen value. For example,
                    // [A selected, B] with B chosen becomes [A unselected, B selected].
                    mapRepository.updateBasemapUserPreference(mapEvent.basemapListItem.value)
                    _baseMapListState.value = _baseMapListState.value.map {
                        it.copy(isSelected = it.value == mapEvent.basemapListItem.value)
                    }.toPersistentList()
                    updateBasemap()
                }
            }

            is MapEvent.UpdateBasemapModelEvent -> {
                info("MapViewModel - UpdateBasemapModelEvent")
                viewModel.uiState.value.basemapModelFlow.emit(mapEvent.basemapModel)
            }

            is MapEvent.DeleteOfflineMapArea -> {
                val offlineMapAreaListElements = viewModel.uiState.value.offlineMapAreaListState.value
                // Counts downloaded areas only. A null list gives null == 1, which is false, so
                // the delete goes ahead directly. With exactly one downloaded area, the
                // confirmation dialog is shown instead of deleting.
                val isTheOnlyOneDownloadedMapArea =
                    offlineMapAreaListElements?.filter { it.downloaded }?.size == 1
                if (isTheOnlyOneDownloadedMapArea) {
                    viewModel.showDeleteOfflineMapCacheDialogAlert(isOpen = true)
                } else {
                    viewModel.deleteOfflineMapArea(offlineMapAreaListItem = mapEvent.offlineMapAreaListItem)
                }
            }

            MapEvent.ViewBaseMapsEvent -> {
                // In the initial classification mode list, the sheet is emitted to the module
                // view. Otherwise it becomes the main bottom sheet content.
                if (viewModel.isInInitialClassificationMapModeList()) {
                    viewModel._showBottomSheetInModuleView.emit(
                        BottomSheetContent.BaseMapSelectionBottomSheetContent(fromMore = true),
                    )
                } else {
                    viewModel.apply {
                        _bottomSheetContent.value =
                            BottomSheetContent.BaseMapSelectionBottomSheetContent(fromMore = true)
                    }
                }
            }

            // region Identify Feature tasks
            is MapEvent.ToggleIdentifyFeaturesEvent -> {
                // Enabling opens the main sheet and switches to envelope (rectangle) selection.
                // Disabling sets the type to Unknown. Either way the type is written into the UI
                // state below.
                val mapSelectionType = if (mapEvent.isEnabled) {
                    viewModel.openMainBottomSheet()
                    Geometry.Type.Envelope
                } else {
                    Geometry.Type.Unknown
                }
                viewModel._uiState.update {
                    it.copy(
                        mapSelectionType = mapSelectionType,
                    )
                }
            }

            is MapEvent.IdentifyFeaturesEvent -> {
                // The identify button is turned off before the work starts. The work runs on the
                // IO dispatcher, so emit returns without waiting for it.
                viewModel._identifyButtonState.value = false
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.handleIdentifyGeometriesEvent(mapEvent)
                }
            }

            is MapEvent.SelectFeaturesType -> {
                viewModel.openIdentifyFeaturesBottomSheet(
                    BottomSheetContent.IdentifyFeaturesContent(
                        features = mapEvent.featureTypeData,
                        fromMore = true,
                    ),
                )
            }

            is MapEvent.ResetFeaturesType -> {
                // With no identify results, the handler returns and the helper is left as it was.
                // Otherwise the results are read before clearState is called, then regrouped by
                // type for the type sheet.
                val identifyQueryResults = viewModel.getIdentifyQueryResults() ?: return
                viewModel.identifyFeaturesHelper.clearState()
                val featuresByType = viewModel.splitFeatureItemsByType(identifyQueryResults)
                viewModel.openIdentifyFeaturesTypeBottomSheet(
                    BottomSheetContent.IdentifyFeaturesType(
                        featureTypeData = featuresByType,
                        fromMore = true,
                    ),
                )
            }
            // endregion

            is MapEvent.SingleTapEvent -> {
                // Taps are ignored unless the current map mode has identify enabled.
                if (viewModel.uiState.value.mapMode.value.isIdentifyEnabled) {
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        viewModel.handleSingleTapEvent(mapEvent)
                    }
                }
            }

            is MapEvent.DomainItemActionEvent -> {
                // Nothing happens when there is no header or domain item id. launch returns a
                // non-null Job, so the warning snackbar is set only when
                // findDomainItemWithCompleteStatus returns null.
                viewModel.detailsHeader?.domainItemId?.let { domainItemId ->
                    viewModel.domainItemRepository.findDomainItemWithCompleteStatus(domainItemId)?.let {
                        viewModel.viewModelScope.launch {
                            viewModel.handleDomainItemAction(mapEvent)
                        }
                    } ?: viewModel._snackBarState.update {
                        SnackbarState(
                            actionLabel = SharedRes.strings.block_action_before_save,
                            type = SnackbarType.WARNING,
                        )
                    }
                }
            }

            is MapEvent.CaptureEvent -> {
                // Capture and the two zoom events are one-shot UI actions, passed on through
                // _modelToUiEventFlow rather than stored as state.
                viewModel._modelToUiEventFlow.emit(MapActionEvent.CaptureActionEvent)
            }

            is MapEvent.ZoomInEvent -> {
                viewModel._modelToUiEventFlow.emit(MapActionEvent.ZoomInEvent)
            }

            is MapEvent.ZoomOutEvent -> {
                viewModel._modelToUiEventFlow.emit(MapActionEvent.ZoomOutEvent)
            }

            is MapEvent.OnDirectionEvent -> {
                // Check if there is a selected GIS asset
                val selectedGisAsset = viewModel._uiState.value.gisAssetModel

                // Checks if gis asset has geometry and launch driving directions
                selectedGisAsset?.geometry?.let { geometry ->
                    val gisGeometry = MapGeometry.parseJsonGeometry(geometry)
                    // The GIS asset and the domain item are checked one after the other. If both
                    // have geometry that parses, directions are launched twice.
                    gisGeometry?.launchDrivingDirections(viewModel.mapRepository.mapHelperInterface)
                }

                // Also checks the selected Domain Item
                val domainItemData =
                    viewModel.getDomainItemData(viewModel.domainItemId)

                // Checks if the Domain Item has geometry and launch driving directions
                domainItemData?.let { item ->
                    item.geometry?.let { geometry ->
                        MapGeometry.parseJsonGeometry(geometry)?.launchDrivingDirections(
                            viewModel.mapRepository.mapHelperInterface,
                        )
                    }
                }
            }

            is MapEvent.ViewLayerSelectionEvent -> {
                // The module-view sheet is used only on non-compact screens in the initial
                // classification mode list. Every other case sets the main bottom sheet content.
                if (viewModel.isInInitialClassificationMapModeList() && !mapEvent.isCompactScreen) {
                    viewModel._showBottomSheetInModuleView.emit(
                        BottomSheetContent.MapLayerSelectionBottomSheetContent(fromMore = false),
                    )
                } else {
                    viewModel._bottomSheetContent.value =
                        BottomSheetContent.MapLayerSelectionBottomSheetContent(fromMore = false)
                }
            }

            is MapEvent.ViewOfflineMapAreasEvent -> {
                // Same routing as the basemap sheet, with the condition inverted: outside the
                // classification mode list the sheet becomes the main content.
                if (!viewModel.isInInitialClassificationMapModeList()) {
                    viewModel._bottomSheetContent.value =
                        BottomSheetContent.MapOfflineMapAreasBottomSheetContent(fromMore = true)
                } else {
                    viewModel._showBottomSheetInModuleView.emit(
                        BottomSheetContent.MapOfflineMapAreasBottomSheetContent(fromMore = true),
                    )
                }
            }

            is MapEvent.ViewWebMapsEvent -> {
                if (!viewModel.isInInitialClassificationMapModeList()) {
                    viewModel._bottomSheetContent.value =
                        BottomSheetContent.MapWebMapsBottomSheetContent(fromMore = true)
                } else {
                    viewModel._showBottomSheetInModuleView.emit(
                        BottomSheetContent.MapWebMapsBottomSheetContent(fromMore = true),
                    )
                }
            }

            is MapEvent.ViewMapLegendEvent -> {
                // There are three outcomes. Non-compact in the classification mode list goes to
                // the module view. Compact opens the main sheet with the legend. Non-compact
                // elsewhere closes the sheet and shows the legend as split content, which
                // CloseModuleSplitContent later reverses.
                if (viewModel.isInInitialClassificationMapModeList() &&
                    !mapEvent.isCompactScreen
                ) {
                    viewModel._showBottomSheetInModuleView.emit(
                        BottomSheetContent.MapLegendBottomSheetContent,
                    )
                } else {
                    if (mapEvent.isCompactScreen) {
                        viewModel.apply {
                            openMainBottomSheet()
                            _bottomSheetContent.value = BottomSheetContent.MapLegendBottomSheetContent
                        }
                    } else {
                        viewModel.apply {
                            updateBottomSheetState(BottomSheetContent.None)
                            _moduleSplitContent.value = ModuleSplitContent.MapLegend
                        }
                    }
                }
            }

            is MapEvent.ViewMoreMapActionsEvent -> {
                // Same compact-screen rule as layer selection, applied to the more-actions sheet.
                if (viewModel.isInInitialClassificationMapModeList() &&
                    !mapEvent.isCompactScreen
                ) {
                    viewModel._showBottomSheetInModuleView.emit(
                        BottomSheetContent.MapMoreActionsBottomSheetContent,
                    )
                } else {
                    viewModel._bottomSheetContent.value =
                        BottomSheetContent.MapMoreActionsBottomSheetContent
                }
            }

            is MapEvent.RegisterSensorEventListener -> {
                // The register flag is passed through as is, so one event type serves both
                // registering and unregistering the compass listener.
                viewModel.registerCompassEventListener(mapEvent.register)
            }

            is MapEvent.HideSnackBar -> {
                viewModel.resetSnackBarState()
            }

            is MapEvent.ShowSnackBar -> {
                // Standard snackbars go through snackbarUtil, built from the event's message, type
                // and icon flag. Custom ones forward the whole event to _customSnackbarEventFlow.
                viewModel.snackbarUtil.showSnackbar(
                    snackbarState = SnackbarState(
                        message = mapEvent.message,
                        type = mapEvent.type,
                        showIcon = mapEvent.showIcon,
                    ),
                )
            }

            is MapEvent.ShowCustomSnackBar -> {
                viewModel._customSnackbarEventFlow.emit(mapEvent)
            }

            is MapEvent.OnCreateDomainItemWithGisAssetEvent -> {
                // Extract Layer Names from GisAssets
                val layerNamesFromGisAssets = mapEvent.selectedGisAssets.mapNotNull { gisAssetModel ->
                    gisAssetModel.featureLayerName
                }.distinct()

                // Collect Layer and SubType Names from the selected GisAssets
                val collectedLayerAndSubTypeNamesFromGisAssets =
                    viewModel.createDomainItemHelper.getLayerAndSubTypeNamesForGisAssetModels(
                        mapEvent.selectedGisAssets,
                    )

                // Combine the Layer Names from GisAssets and SubType Names from the selected GisAssets
                val createLayerNamesFromDomainItemHelper =
                    collectedLayerAndSubTypeNamesFromGisAssets.toMutableList().apply {
                        // distinct is applied only to the names taken from the assets, so a name
                        // found in both lists appears twice in the combined list.
                        addAll(layerNamesFromGisAssets)
                    }

                // The resulting dialog state is applied first, and then drives which hierarchy
                // step is built next.
                viewModel.createDomainItemHelper.getDomainItemTypeDialogStateByLayerNames(
                    viewModel.createDomainItemHelper,
                    classificationId = mapEvent.classificationId,
                    layerNames = createLayerNamesFromDomainItemHelper,
                    selectedGisAssets = mapEvent.selectedGisAssets,
                ).let { dialogState ->
                    viewModel.dialogDelegate.updateDialogState(dialogState)

                    // With no list content, the hierarchy starts from parent id "0", and the
                    // possibly null result becomes a list of zero or one states. Otherwise the
                    // drill-down is titled by the first item's itemId. Missing extraArgs become an
                    // empty mutable map.
                    val drillDownDialogStateList =
                        if (dialogState.listContent.isNullOrEmpty()) {
                            // First drill down dialog state, show next in the domain item hierarchy
                            viewModel.createDomainItemHelper.createDomainItemHierarchyDialogState(
                                hierararchyParentId = "0",
                                dialogExtraArgs = dialogState.extraArgs ?: mutableMapOf(),
                            ).let { listOf(it).filterNotNull() }
                        } else {
                            // Subsequent drill down dialog state, show next in the domain item hierarchy
                            viewModel.createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(
                                title = dialogState.listContent?.get(0)?.itemId,
                                dialogExtraArgs = dialogState.extraArgs ?: mutableMapOf(),
                            )
                        }

                    // The drill-down history is updated after the dialog state, so both come from
                    // the same dialogState.
                    viewModel.dialogDelegate.updateDrillDownHistory(drillDownDialogStateList)
                }
            }

            // region Pan to Location Tasks
            is MapEvent.TogglePanToLocationMode -> {
                // flip to next mode
                val next = when (viewModel.uiState.value.panToLocationMode.value) {
                    // The mode cycles through three values: DO_NOT_PAN to PAN_TO_LOCATION, then
                    // PAN_TO_LOCATION_AND_COMPASS, then back to DO_NOT_PAN. The when is
                    // exhaustive, so a new enum value needs a branch here.
                    PanToLocationMode.DO_NOT_PAN -> PanToLocationMode.PAN_TO_LOCATION
                    PanToLocationMode.PAN_TO_LOCATION -> PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS
                    PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS -> PanToLocationMode.DO_NOT_PAN
                }

                // update state & expose callback flow for UI
                viewModel._uiState.value.panToLocationMode.update { next }

                // The button state is derived from the new mode after that mode is stored.
                viewModel.handleButtonState(next)
            }

            is MapEvent.PanToLocationModeChanged -> {
                // A mode change reported from outside is stored directly, with no cycling, and
                // then drives the same button update.
                viewModel._uiState.value.panToLocationMode.update { mapEvent.mode }
                viewModel.handleButtonState(mapEvent.mode)
            }

            MapEvent.CloseModuleSplitContent -> {
                viewModel.apply {
                    _moduleSplitContent.value = ModuleSplitContent.None
                    openMainBottomSheet()
                }
            }

            is MapEvent.ResetSavedQueriesFeaturesEvent -> {
                viewModel._uiState.value.savedQueriesFeaturesFlow.emit(emptyList())
            }

            MapEvent.OpenCollectFeatureBottomSheet -> {
                // The collect-feature sheet always opens with the collect FAB flag set and
                // fromMore false.
                viewModel._bottomSheetContent.value =
                    BottomSheetContent.CollectFeatureBottomSheetContent(fromMore = false, hasCollectFab = true)
            }

            MapEvent.AddPointEvent -> {
                // The emitted true is only a trigger; adding the point is left to whoever collects
                // addPointFlow.
                viewModel._uiState.value.addPointFlow.emit(true)
            }

            MapEvent.AddLocationEvent -> {
                // Validate that drawingPoints is not empty
                if (viewModel._uiState.value.drawingGeometryWithMetadata?.data.isNullOrEmpty()) {
                    info("MapViewModel - AddLocationEvent - No points to add")
                    return
                }

                viewModel._uiState.value.addLocationFlow.emit(true)
            }

            MapEvent.UndoEvent -> {
                // Undo needs the geometry object itself. Missing data is allowed and just skips
                // the removal below.
                if (viewModel._uiState.value.drawingGeometryWithMetadata == null) {
                    info("MapViewModel - UndoEvent - No points to undo")
                    return
                }

                // The same mutable object is emitted and then has its last point removed, so a
                // collector that reads it later sees the shortened list.
                viewModel._uiState.value.undoPointFlow.emit(viewModel._uiState.value.drawingGeometryWithMetadata!!)
                viewModel._uiState.value.drawingGeometryWithMetadata?.data?.let {
                    // removeLastOrNull leaves an empty list unchanged. The add-location button is
                    // then re-evaluated against the remaining points.
                    it.removeLastOrNull()
                    viewModel.uiState.value.apply {
                        enableAddLocation.value =
                            viewModel.shouldEnableAddLocationButton()
                    }
                }
            }

            MapEvent.ClearPointsEvent -> {
                // Points and geometry are cleared before clearPointsFlow fires, so collectors see
                // empty drawing state. The button is then re-evaluated.
                viewModel._uiState.value.drawingGeometryWithMetadata?.apply { data?.clear() }
                viewModel._uiState.value.drawingGeometryWithMetadata?.geometry = null
                viewModel._uiState.value.clearPointsFlow.emit(true)
                viewModel.uiState.value.apply {
                    enableAddLocation.value =
                        viewModel.shouldEnableAddLocationButton()
                }
            }

            is MapEvent.UpdateCollectFeatureBottomSheetHeight -> {
                viewModel._uiState.value.apply {
                    // The sheet height is stored in UI state as reported, without any bounds check
                    // here.
                    collectFeatureBottomSheetHeight.value = mapEvent.height
                }
            }
            // endregion

            else -> { /* Do nothing */ }
        }
    }
}
