/*
 * Renders the module screen's modal bottom sheet and picks its body from the bottom sheet content
 * held in ModuleViewState. Every branch shares one sheet state and one composition-scoped
 * coroutine scope. Most actions run their work in a coroutine, hide the sheet with an animated
 * suspend call, and then report to the screen through raiseEvent or raiseMapEvent, often from
 * invokeOnCompletion so the event follows the hide. Map work goes through MapViewModel, and when
 * it reports GIS filter map mode the code casts it to GisMapViewModel for GIS-specific layer and
 * map-area calls. Navigation leaves through onNavigate or, for a fillable activity form,
 * onNavigateForResult, whose result decides whether the new activity's pin is kept or cleared.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.documents.DocumentDescriptionBottomSheetView
import com.welvavex.kmp.compose.ui.content.documents.DocumentRenameBottomSheetView
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.BasemapListBottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapEvent.*
import com.welvavex.kmp.compose.ui.content.map.MapLayerConfigurationBottomSheet
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.map.OfflineMapAreasBottomSheetMoreActionContent
import com.welvavex.kmp.compose.ui.content.maplayer.MapLayerContent
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents.*
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Takes both view models plus state slices the caller has already collected: documents, basemaps,
 * queries, and the sort and filter option lists. Either sort list may be null. Which content shows
 * is decided by state.bottomSheetContent. This function changes it only indirectly, through the
 * events it raises or through moduleViewModel.openBottomSheet.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun ScreenBottomSheet(
    modifier: Modifier,
    moduleViewModel: ModuleViewModel,
    state: ModuleViewState,
    documentsUiState: DocumentsState,
    baseMapListItems: PersistentList<BasemapListItem>,
    queriesListItems: List<QueryState>,
    defaultSortOptionsUiState: List<SortOptionsListState>?,
    editableSortOptionsUiState: List<SortOptionsListState>?,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    raiseEvent: (ModuleViewEvents) -> Unit,
    raiseMapEvent: (MapEvent) -> Unit,
    mapViewModel: MapViewModel,
    onNavigate: (route: String) -> Unit,
    onNavigateForResult: suspend (route: String) -> Any?,
) {
    // Tied to this composition, so launched hide and navigation coroutines are cancelled if the
    // sheet leaves the composition. The invokeOnCompletion handlers below still run in that case,
    // because they fire on cancellation as well as on normal completion.
    val scope = rememberCoroutineScope()
    // One sheet state is shared by every branch. hide() suspends until the closing animation ends,
    // which is why events raised from invokeOnCompletion arrive after the sheet is out of view.
    val sheetState = rememberModalBottomSheetState()
    // The four reset triggers are remembered so each child receives the same flow instance across
    // recompositions. They use MutableSharedFlow defaults with no replay, so a child only sees
    // emissions made while it is collecting.
    val queriesListResetTrigger = remember { MutableSharedFlow<Unit>() }
    val groupedQueriesListResetTrigger = remember { MutableSharedFlow<Unit>() }
    val sortByFilterResetTrigger = remember { MutableSharedFlow<Unit>() }
    val allFiltersResetTrigger = remember { MutableSharedFlow<Unit>() }

    // Common close path: hide the sheet, then, whether the hide finished or was cancelled, raise
    // BottomSheetDismissed and, in GIS filter map mode, restore the last zoomed and centred map
    // area. The cast assumes isGisFilterMapMode() is true only when mapViewModel is a
    // GisMapViewModel; otherwise it throws ClassCastException. This local function captures scope,
    // sheetState, raiseEvent and mapViewModel, so the remember calls that wrap it list those as
    // keys.
    @Suppress("MaxLineLength")
    fun dismissSheet() {
        scope.launch {
            sheetState.hide()
        }.invokeOnCompletion {
            raiseEvent(BottomSheetDismissed)
            if (mapViewModel.isGisFilterMapMode()) {
                (mapViewModel as GisMapViewModel).restoreLastZoomedAndCenteredMapArea()
            }
        }
    }

    // Shows the sheet content that matches the current bottom sheet state.
    @Composable
    fun SheetContentInternal() {
        // Each branch takes its data from the content type. Content types without a branch fall to
        // else and leave the sheet body empty.
        when (val bottomSheetContent = state.bottomSheetContent) {
            is BottomSheetContent.ModuleViewOptionMenuContent -> {
                // Sync activities are offered only when fewer than ten items are counted and the
                // selection is not the all-activity-types literal. Example: itemCount 9 with any
                // other classification gives true, and itemCount 10 gives false. A null selection
                // counts as 0, and its null classificationId differs from the literal, so it also
                // gives true.
                val shouldAddSyncActivities =
                    (state.selectedActivityTypeId?.itemCount ?: 0) < 10 &&
                        state.selectedActivityTypeId?.classificationId != "ALL_ACTIVITY_TYPES"

                OptionMenuContentComposable.OptionMenuContentView(
                    appId = state.parentAppId,
                    projectName = state.projectName,
                    selectedTabIndex = state.selectedTabIndex, // Pass the selected tab index
                    onDismiss = {
                        dismissSheet()
                    },
                    onItemSelected = remember(scope, sheetState, raiseEvent, mapViewModel) {
                        { selectedItem ->
                            val searchViewType = mapOption(selectedItem)
                            // Map filtering for the chosen search view runs first, then the code
                            // waits 200 ms and hides the sheet. The selection event is raised only
                            // after the hide ends or is cancelled, so its handler sees the sheet
                            // closed.
                            scope.launch {
                                mapViewModel.filterByLastZoomedAndCenteredMapBasedOnSearchViewEnabled(
                                    searchViewType,
                                )
                                delay(200)
                                sheetState.hide()
                            }.invokeOnCompletion {
                                raiseEvent(
                                    BottomSheetOptionMenuItemSelectedEvent(
                                        optionMenuItem = selectedItem,
                                    ),
                                )
                            }
                        }
                    },
                    showAppSwitcher = state.showAppSwitcher,
                    supportsOnDemandLoading = state.supportsOnDemandLoading,
                    enableConfigSync = state.enableConfigSync,
                    enableFieldValidationSync = state.enableFieldValidationSync,
                    shouldAddSyncActivities = shouldAddSyncActivities,
                    enableSmartFormsConfigSync = state.enableSmartFormsConfigSync,
                )
            }

            is BottomSheetContent.ActivityTypeContent -> {
                // With no selected activity type, the ModuleViewModel all-activity-types item is
                // passed, so the list always has a selection. The two list-item action callbacks
                // only raise events and never hide the sheet.
                ActivityTypeBottomSheetContent(
                    activityTypes = state.activityTypes,
                    selectedActivityTypeId =
                        state.selectedActivityTypeId ?: ModuleViewModel.ALL_ACTIVITY_TYPE_DISPLAY_ITEM,
                    onDismiss = {
                        dismissSheet()
                    },
                    onActivityTypeSelected = remember(scope, sheetState, raiseEvent, mapViewModel) {
                        { selectedActivityTypeId ->
                            scope.launch {
                                // The new-activity map filter runs before the hide, and the chosen
                                // type is reported only from invokeOnCompletion, the same order as
                                // the option-menu flow.
                                mapViewModel.filterFromSearchOffNewActivityCreation()
                                delay(200)
                                sheetState.hide()
                            }.invokeOnCompletion {
                                raiseEvent(
                                    BottomSheetActivityTypeSelectedEvent(
                                        activityType = selectedActivityTypeId,
                                    ),
                                )
                            }
                        }
                    },
                    onActivityTypesListItemActionClicked = remember(raiseEvent) {
                        { selectedActivityTypeId ->
                            raiseEvent(CloseSubmitFormsClicked(selectedActivityTypeId))
                        }
                    },
                    onFillableActivityTypesListItemActionClicked = remember(raiseEvent) {
                        { selectedActivityTypeId ->
                            raiseEvent(CloseFillableSubmitFormsClicked(selectedActivityTypeId))
                        }
                    },
                )
            }

            is BottomSheetContent.AddActivitySheetContent -> {
                // Of the four callbacks, only onDismiss goes through dismissSheet. The others hide
                // the sheet directly and never raise BottomSheetDismissed themselves.
                AddActivityBottomSheetContent(
                    activityTypesToStart = state.activityTypesToStart,
                    onDismiss = remember(scope, sheetState, raiseEvent, mapViewModel) {
                        { dismissSheet() }
                    },
                    onActivityClicked = remember(scope, sheetState, raiseEvent, mapViewModel, onNavigateForResult) {
                        { selectedActivityType ->
                            scope.launch {
                                // Navigation starts as a child coroutine, so the form can open
                                // while the temporary marker is placed and the sheet hides. await
                                // then suspends until the form returns its result.
                                val deferred = async {
                                    // The route is the form route name with the activity type id
                                    // appended directly; no separator is added here. For example,
                                    // id 42 yields the route name immediately followed by 42.
                                    onNavigateForResult(ActivitiesScreen.FillableAddActivityTypeForm.routeName.plus(selectedActivityType.activityTypeId))
                                }
                                mapViewModel.createTempMarkerOnNewActivityCreation()
                                delay(200)
                                sheetState.hide()
                                val result = deferred.await()
                                // Only a result equal to FillableOperationResult.SUCCESS.result
                                // completes the new activity. Any other value, including null,
                                // clears the temporary pin placed above.
                                if (result == FillableOperationResult.SUCCESS.result) {
                                    onAddActivitySheetCompleted(selectedActivityType.activityTypeId)
                                } else {
                                    mapViewModel.clearActivityPin()
                                }
                            }
                        }
                    },
                    onActivityTypesListItemActionClicked = remember(scope, sheetState, raiseEvent, mapViewModel) {
                        { selectedActivityType ->
                            scope.launch {
                                // The marker is placed first, then the sheet hides. The code-entry
                                // event waits for the hide to end or be cancelled.
                                mapViewModel.createTempMarkerOnNewActivityCreation()
                                sheetState.hide()
                            }.invokeOnCompletion {
                                raiseEvent(
                                    BottomSheetAddActivityCodeClicked(
                                        activityType = selectedActivityType,
                                    ),
                                )
                            }
                        }
                    },
                    onFillableActivityTypesListItemActionClicked = remember(scope, sheetState, raiseEvent, mapViewModel) {
                        { selectedActivityType ->
                            scope.launch {
                                // Unlike the code-entry path, the form event is raised before
                                // hiding, and the temporary marker is created only after hide
                                // returns. If the scope is cancelled during the hide, the marker
                                // step never runs.
                                raiseEvent(
                                    BottomSheetAddActivityFormClicked(
                                        activityType = selectedActivityType,
                                    ),
                                )
                                sheetState.hide()
                                mapViewModel.createTempMarkerOnNewActivityCreation()
                            }
                        }
                    },
                )
            }

            is BottomSheetContent.AddToCaseSheetContent -> {
                // Collected here, so the case list recomposes as case items change, and it is
                // subscribed only while this content type is shown.
                val caseDomainItemListUiState by
                    moduleViewModel.caseDomainItemListUiState.collectAsState()
                // Tapping a case adds the activity photos to it by id without hiding the sheet.
                // Closing is left to onDismissRequest.
                AddToCaseBottomSheetContent(
                    domainItemListUiState = caseDomainItemListUiState,
                    onDomainItemClicked =
                        remember(moduleViewModel) {
                            { domain ->
                                moduleViewModel.addActivityPhotosToCase(domain.id)
                            }
                        },
                    onDismissRequest = {
                        dismissSheet()
                    },
                )
            }

            is BottomSheetContent.FileOptionMenuContent -> {
                // Drawn only while a file is selected; with no selection the sheet body stays
                // empty.
                documentsUiState.selectedFile?.let { selectedFile ->
                    FileOptionsBottomSheetView(
                        selectedFile = selectedFile,
                        onFileActionSelected =
                            remember(
                                selectedFile,
                                onNavigate,
                                documentsUiState,
                                raiseEvent,
                                scope,
                                mapViewModel,
                                sheetState,
                            ) {
                                { selectedAction: FileAction ->
                                    when (selectedAction) {
                                        // VIEW navigates first and hides right after, with no
                                        // delay. Its dismissal event names FileOptionMenuContent
                                        // instead of raising BottomSheetDismissed, and no GIS
                                        // map-area restore happens on this path.
                                        FileAction.VIEW -> {
                                            scope.launch {
                                                // Name and id are encoded before being joined into
                                                // the query string, which puts the name parameter
                                                // first and the id parameter second.
                                                val encodedFileName =
                                                    Uri.encode(selectedFile.name)
                                                val encodedDocumentId =
                                                    Uri.encode(selectedFile.id)
                                                onNavigate(
                                                    DocumentsScreen.DocumentView.routeName +
                                                        "?$DOC_FILE_NAME_ARGUMENT_KEY=" +
                                                        "$encodedFileName&$DOC_ID_ARGUMENT_KEY=" +
                                                        encodedDocumentId,
                                                )
                                                sheetState.hide()
                                            }.invokeOnCompletion {
                                                raiseEvent(
                                                    ScreenBottomSheetDismissed(
                                                        BottomSheetContent.FileOptionMenuContent,
                                                    ),
                                                )
                                            }
                                        }
                                        // CAPTURE_PHOTO puts the id parameter first, takes both
                                        // keys from DocumentConstants, and waits 200 ms between
                                        // navigating and hiding.
                                        FileAction.CAPTURE_PHOTO -> {
                                            scope.launch {
                                                val encodedCaptureFileName =
                                                    Uri.encode(selectedFile.name)
                                                val encodedCaptureDocumentId =
                                                    Uri.encode(selectedFile.id)
                                                onNavigate(
                                                    DocumentsScreen.DocumentCapturePhoto.routeName +
                                                        "?${DocumentConstants.DOC_ID_ARGUMENT_KEY}=" +
                                                        "$encodedCaptureDocumentId&" +
                                                        "${DocumentConstants.DOC_FILE_NAME_ARGUMENT_KEY}=" +
                                                        encodedCaptureFileName,
                                                )
                                                delay(200)
                                                sheetState.hide()
                                            }.invokeOnCompletion {
                                                raiseEvent(
                                                    ScreenBottomSheetDismissed(
                                                        BottomSheetContent.FileOptionMenuContent,
                                                    ),
                                                )
                                            }
                                        }
                                        // MAKE_TEMPLATE reads selectedFile again from
                                        // documentsUiState inside the coroutine. If that read
                                        // gives null, nothing navigates or hides, yet the
                                        // dismissal event is still raised on completion.
                                        FileAction.MAKE_TEMPLATE -> {
                                            scope.launch {
                                                documentsUiState.selectedFile?.let { selectedFile ->
                                                    val encodedFileName =
                                                        Uri.encode(selectedFile.name)
                                                    val encodedDocumentId =
                                                        Uri.encode(selectedFile.id)
                                                    onNavigate(
                                                        DocumentsScreen.DocumentNewTemplateScreen.routeName +
                                                            "?$DOC_FILE_NAME_ARGUMENT_KEY=" +
                                                            "$encodedFileName&$DOC_ID_ARGUMENT_KEY=" +
                                                            encodedDocumentId,
                                                    )
                                                    delay(200)
                                                    sheetState.hide()
                                                }
                                            }.invokeOnCompletion {
                                                raiseEvent(
                                                    ScreenBottomSheetDismissed(
                                                        BottomSheetContent.FileOptionMenuContent,
                                                    ),
                                                )
                                            }
                                        }
                                        else -> {
                                            // Every other action goes to the screen as
                                            // FileMenuActionSelected before the sheet hides. Here
                                            // the GIS map-area restore runs immediately after the
                                            // hide is launched, not after it ends as in
                                            // dismissSheet.
                                            raiseEvent(FileMenuActionSelected(selectedAction))
                                            scope.launch {
                                                sheetState.hide()
                                            }.invokeOnCompletion {
                                                raiseEvent(BottomSheetDismissed)
                                            }
                                            if (mapViewModel.isGisFilterMapMode()) {
                                                (mapViewModel as GisMapViewModel).restoreLastZoomedAndCenteredMapArea()
                                            }
                                        }
                                    }
                                }
                            },
                        onDismiss = {
                            dismissSheet()
                        },
                    )
                }
            }
            is BottomSheetContent.DocumentRenameSheetContent -> {
                // With no selected file this returns from SheetContentInternal, so nothing is
                // drawn for the rename sheet.
                val selectedFile = documentsUiState.selectedFile ?: return
                // Confirming a name raises the rename event with the file captured when the
                // callback was remembered. Only after that does the sheet hide, with
                // BottomSheetDismissed and the GIS restore following the hide.
                DocumentRenameBottomSheetView(
                    selectedFile.name,
                    onRenameClicked =
                        remember(
                            raiseEvent,
                            selectedFile,
                            scope,
                            sheetState,
                            mapViewModel,
                        ) {
                            { newDocumentName ->
                                raiseEvent(
                                    DocumentRenameBottomSheetDocumentFileNameTextFieldDonePressed(
                                        selectedFile = selectedFile,
                                        documentFileNameEntered = newDocumentName,
                                    ),
                                )

                                scope
                                    .launch {
                                        sheetState.hide()
                                    }.invokeOnCompletion {
                                        raiseEvent(BottomSheetDismissed)
                                        if (mapViewModel.isGisFilterMapMode()) {
                                            (mapViewModel as GisMapViewModel).restoreLastZoomedAndCenteredMapArea()
                                        }
                                    }
                            }
                        },
                    onCancelClicked = {
                        dismissSheet()
                    },
                )
            }
            is BottomSheetContent.DocumentDescriptionSheetContent -> {
                // Same early return as the rename sheet. A file with a null description is edited
                // starting from an empty string.
                val selectedFile = documentsUiState.selectedFile ?: return
                DocumentDescriptionBottomSheetView(
                    selectedFile.description ?: "",
                    onDescriptionChanged =
                        remember(
                            raiseEvent,
                            selectedFile,
                            scope,
                            sheetState,
                            mapViewModel,
                        ) {
                            { newDescription ->
                                raiseEvent(
                                    DocumentDescriptionChanged(
                                        selectedFile = selectedFile,
                                        newDescription = newDescription,
                                    ),
                                )

                                // The description event is already raised before this hide.
                                // BottomSheetDismissed and the GIS restore follow only once the
                                // hide ends or is cancelled.
                                scope
                                    .launch {
                                        sheetState.hide()
                                    }.invokeOnCompletion {
                                        raiseEvent(BottomSheetDismissed)
                                        if (mapViewModel.isGisFilterMapMode()) {
                                            (mapViewModel as GisMapViewModel).restoreLastZoomedAndCenteredMapArea()
                                        }
                                    }
                            }
                        },
                    onCancelClicked = {
                        dismissSheet()
                    },
                )
            }
            is BottomSheetContent.BasemapListContent -> {
                // A basemap selection goes straight out as a MapEvent through raiseMapEvent.
                // Selecting does not hide the sheet; only onDismiss closes it.
                BasemapListBottomSheetContent(
                    baseMapListItems,
                    onBasemapSelected = raiseMapEvent,
                    onDismiss = {
                        dismissSheet()
                    },
                )
            }

            is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
                // mapLayers supplies the drawn layers and is a remember key below, so the query
                // callback is rebuilt when the mode's layer set changes.
                val mapLayers = if (mapViewModel.isGisFilterMapMode()) {
                    // uiState.value is read at composition time, so the flow collected is the one
                    // held by the current state object. The mode check chooses between the GIS
                    // filter layers and the regular layers.
                    mapViewModel.uiState.value.gisFilterMapLayers.collectAsState().value
                } else {
                    mapViewModel.uiState.value.mapLayers.collectAsState().value
                }
                // A null layer map leaves the sheet body empty.
                mapLayers?.values?.let { layers ->
                    val onQueryLayerSelectionChanged = remember(
                        mapViewModel,
                        mapLayers,
                        scope,
                    ) {
                        { queryLayers: MapLayerSelectionModel ->
                            if (mapViewModel.isGisFilterMapMode()) {
                                (mapViewModel as GisMapViewModel).onGisMapLayerSelected(
                                    queryLayers.layerId.id,
                                    queryLayers.isSelected,
                                )
                            } else {
                                mapViewModel.onMapLayerSelected(
                                    queryLayers.layerId.id,
                                    queryLayers.isSelected,
                                )
                            }
                            // The layer selection is recorded synchronously above. This coroutine
                            // then pushes the updated selection: from getSelectedGisLayerModels in
                            // GIS mode, otherwise through updateSelectedLayers.
                            scope.launch {
                                if (mapViewModel.isGisFilterMapMode()) {
                                    // This bare cast smart-casts mapViewModel for the next call,
                                    // and throws if the instance is not a GisMapViewModel.
                                    mapViewModel as GisMapViewModel
                                    mapViewModel.updateSelectedGisMapLayers(
                                        mapViewModel.getSelectedGisLayerModels(),
                                    )
                                } else {
                                    mapViewModel.updateSelectedLayers()
                                    if (mapViewModel.isGisFilterMapMode()) {
                                        mapViewModel as GisMapViewModel
                                        mapViewModel.updateGisFilterCount()
                                    }
                                }
                            }
                        }
                    }
                    // Activity layers arrive as a whole list. They follow the same order: record
                    // the change synchronously, then push it from a coroutine.
                    val onActivitiesLayerSelectionChanged = remember(
                        mapViewModel,
                        scope,
                    ) {
                        { activityLayers: List<LayerSelectionModel> ->
                            if (mapViewModel.isGisFilterMapMode()) {
                                (mapViewModel as GisMapViewModel).onSelectedGisActivityLayersChanged(
                                    activityLayers,
                                )
                                scope.launch {
                                    mapViewModel.updateSelectedGisMapLayers(
                                        mapViewModel.getSelectedGisLayerModels(),
                                    )
                                }
                            } else {
                                mapViewModel.onSelectedActivityLayersChanged(
                                    activityLayers,
                                )
                                scope.launch {
                                    mapViewModel.updateSelectedLayers()
                                }
                            }
                        }
                    }
                    // onBackClick does nothing, so leaving this content is handled by the sheet
                    // itself.
                    MapLayerContent(
                        layers,
                        onQueryLayerSelectionChanged,
                        onActivitiesLayerSelectionChanged,
                        onBackClick = {},
                    )
                }
            }

            is BottomSheetContent.MapMoreActionsBottomSheetContent -> {
                // Collected so the actions sheet reflects the currently selected web map.
                val selectedWebmapUiState by
                    mapViewModel.uiState.value.selectedWebMapUiState.collectAsState()

                MoreMapActionsComposable.View(
                    uiState = selectedWebmapUiState,
                    onDismiss = remember(scope, sheetState, raiseEvent, mapViewModel) {
                        { dismissSheet() }
                    },
                    onActionSelected =
                        remember(scope, sheetState, raiseEvent, mapViewModel, raiseMapEvent, state) {
                            { action ->
                                when (action) {
                                    // Reset bearing and print only raise events and leave the
                                    // sheet open. Only the location-tracking toggle also calls
                                    // dismissSheet.
                                    MoreMapActionsComposable.Action.RESET_BEARING -> {
                                        raiseMapEvent(ResetWebMapBearingRequested)
                                    }
                                    MoreMapActionsComposable.Action.PRINT -> {
                                        raiseEvent(ModuleViewEvents.MapPrintPreviewRequested)
                                    }
                                    MoreMapActionsComposable.Action.TOGGLE_LOCATION_TRACKING -> {
                                        // state is a remember key, so this lambda reads the latest
                                        // isLocationTrackingEnabled. When tracking is on it sends
                                        // the off event with showToast true; when off, it sends
                                        // the on event.
                                        if (state.isLocationTrackingEnabled) {
                                            raiseMapEvent(
                                                KeepAccountableOffClicked(
                                                    showToast = true,
                                                ),
                                            )
                                        } else {
                                            raiseMapEvent(KeepAccountableOnClicked())
                                        }
                                        dismissSheet()
                                    }
                                }
                            }
                        },
                )
            }
            is BottomSheetContent.QueriesListContent -> {
                // Read through .value instead of collectAsState, so a change to the selected query
                // alone does not recompose this branch. The value is whatever it held at the last
                // recomposition.
                val selectedDomainItem = moduleViewModel.selectedQueryUiState.value

                val onSelectedItemChanged =
                    remember(raiseEvent) {
                        { selectedQuery: QueryState ->
                            raiseEvent(QueryItemSelected(selectedQuery))
                        }
                    }
                val onDismiss =
                    remember(
                        scope,
                        sheetState,
                        raiseEvent,
                        mapViewModel,
                    ) {
                        { dismissSheet() }
                    }
                // A selection raises QueryItemSelected and leaves the sheet open. raiseEvent is
                // also handed over as mapEventCallback for the list's own events.
                QueriesListBottomSheetContent(
                    domainItems = queriesListItems,
                    selectedDomainItem = selectedDomainItem,
                    resetTrigger = queriesListResetTrigger,
                    mapEventCallback = raiseEvent,
                    onSelectedItemChanged = onSelectedItemChanged,
                    onDismiss = onDismiss,
                )
            }

            is BottomSheetContent.GroupedQueriesListContent -> {
                val groupedQueriesUiState by
                    moduleViewModel.groupedQueriesUiState.collectAsState()

                val classificationNameIdMap = moduleViewModel.classificationNameIdMap

                // Grouped selections arrive as a map of string keys to values and are forwarded
                // unchanged as GroupedQueryItemSelected.
                GroupedQueriesListBottomSheetContent(
                    classificationNameIdMap = classificationNameIdMap,
                    domainItems = groupedQueriesUiState,
                    resetTrigger = groupedQueriesListResetTrigger,
                    mapEventCallback = raiseEvent,
                    onSelectedItemChanged =
                        remember(raiseEvent) {
                            { selectedQueries: Map<String, Any> ->
                                raiseEvent(GroupedQueryItemSelected(selectedQueries))
                            }
                        },
                    onDismiss =
                        remember(
                            scope,
                            sheetState,
                            raiseEvent,
                            mapViewModel,
                        ) {
                            { dismissSheet() }
                        },
                )
            }
            is BottomSheetContent.SortByContent -> {
                // Both sort lists must be non-null; if either is null, the sort sheet shows
                // nothing.
                if (defaultSortOptionsUiState != null && editableSortOptionsUiState != null) {
                    // Applying a sort option raises SortOptionSelectedInSortByScreen. Location
                    // availability is checked through moduleViewModel. When location is disabled,
                    // the distance-unavailable dialog event is raised with true.
                    SortByBottomSheetContent(
                        defaultSortOptionsUiState,
                        editableSortOptionsUiState,
                        onApplySortByActionClicked =
                            remember(
                                raiseEvent,
                            ) {
                                { sortOption ->
                                    raiseEvent(SortOptionSelectedInSortByScreen(sortOption))
                                }
                            },
                        applyButtonText = text(SharedRes.strings.apply),
                        resetTrigger = sortByFilterResetTrigger,
                        onDismiss =
                            remember(
                                scope,
                                sheetState,
                                raiseEvent,
                                mapViewModel,
                            ) {
                                { dismissSheet() }
                            },
                        onCheckLocationAvailable =
                            remember(
                                moduleViewModel,
                            ) {
                                { moduleViewModel.checkUserLocationAvailable() }
                            },
                        onLocationDisabled =
                            remember(
                                raiseEvent,
                            ) {
                                {
                                    raiseEvent(
                                        ModuleViewEvents.SortByDistanceUnavailableDialog(true),
                                    )
                                }
                            },
                    )
                }
            }

            is BottomSheetContent.AllFiltersContent -> {
                // Three flows are collected, so the combined filter sheet recomposes when the
                // selected query, the query list or the grouped queries change. The sort lists are
                // passed on as they are, nulls included.
                val selectedQueryUiState = moduleViewModel.selectedQueryUiState.collectAsState()

                val queriesScreenUiState by moduleViewModel.queriesUiState.collectAsState()

                val groupedQueriesUiState by moduleViewModel.groupedQueriesUiState.collectAsState()

                val classificationNameIdMap = moduleViewModel.classificationNameIdMap

                // appSupportsQueries reads uiState.value directly, so it is evaluated at each
                // recomposition rather than subscribed to.
                AllFiltersBottomSheetContent(
                    classificationNameIdMap = classificationNameIdMap,
                    allFiltersDefaultUiState = defaultFilterOptionsUiState,
                    allFiltersEditableUiState = editableFilterOptionsUiState,
                    mapEventCallback = raiseEvent,
                    onDismiss =
                        remember(
                            scope,
                            sheetState,
                            raiseEvent,
                            mapViewModel,
                        ) {
                            { dismissSheet() }
                        },
                    sortByDefaultUiState = defaultSortOptionsUiState,
                    sortByEditableUiState = editableSortOptionsUiState,
                    selectedFilterQueryItem = selectedQueryUiState.value,
                    groupedQueriesListItems = queriesScreenUiState.queryStateList,
                    appSupportsQueries = moduleViewModel.uiState.value.isQueriesSupported(),
                    groupedQueriesListResetTrigger = allFiltersResetTrigger,
                    groupedDomainItems = groupedQueriesUiState,
                    onCheckLocationAvailable =
                        remember(
                            moduleViewModel,
                        ) {
                            { moduleViewModel.checkUserLocationAvailable() }
                        },
                    onLocationDisabled =
                        remember(
                            raiseEvent,
                        ) {
                            {
                                raiseEvent(
                                    ModuleViewEvents.SortByDistanceUnavailableDialog(true),
                                )
                            }
                        },
                )
            }

            is BottomSheetContent.MapLayerConfigurationContent -> {
                // Choosing a configuration swaps the sheet content through openBottomSheet. The
                // trailing Unit fixes the lambda's return type whatever openBottomSheet returns.
                val onConfigurationSelected = remember(moduleViewModel) {
                    { content: BottomSheetContent ->
                        moduleViewModel.openBottomSheet(content)
                        Unit
                    }
                }
                // Null whenever the selected web map state is null.
                val currentDataSource =
                    mapViewModel.uiState.value.selectedWebMapUiState.collectAsState().value?.mapDataSource
                MapLayerConfigurationBottomSheet(
                    onConfigurationSelected = onConfigurationSelected,
                    mapDataSource = currentDataSource,
                )
            }

            is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> {
                // Receives the map view model itself and a reference to the local dismissSheet, so
                // its dismissal takes the common close path.
                OfflineMapAreasBottomSheetMoreActionContent(
                    mapViewModel = mapViewModel,
                    onDismiss = ::dismissSheet,
                )
            }

            else -> { }
        }
    }

    // Swiping down or tapping outside calls onDismissRequest, which only raises
    // BottomSheetDismissed. It does not run dismissSheet, so the GIS map area is not restored on
    // that path.
    ModalBottomSheet(
        windowInsets = WindowInsets(0),
        modifier = modifier,
        sheetState = sheetState,
        onDismissRequest = {
            raiseEvent(BottomSheetDismissed)
        },
        shape = RoundedCornerShape(
            topStart = 32.dp,
            topEnd = 32.dp,
            bottomStart = 0.dp,
            bottomEnd = 0.dp,
        ),
        dragHandle = null,
    ) {
        // The sheet itself gets zero window insets, so safe-drawing padding is applied here to
        // keep the content clear of system bars and cutouts.
        Column(Modifier.safeDrawingPadding()) {
            SheetContentInternal()
        }
    }
}
