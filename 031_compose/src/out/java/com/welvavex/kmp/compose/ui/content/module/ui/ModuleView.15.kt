/*
 * Handlers for the module screen's bottom sheet turn one user action each into events or
 * view-model calls: file options, rename, description edits, map layer changes, map overflow
 * actions, saved queries, sorting and sheet content changes. Each handler receives everything it
 * uses as parameters rather than holding state. Many handlers also close the sheet through
 * screenBottomSheetDismissSheet, which starts the hide animation, raises CloseBottomSheet and
 * resets the map view model's sheet content to None. The one-line readers unwrap Compose State
 * values, and the composable near the end passes all its arguments unchanged to
 * screenBottomSheetSheetContentInternal.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.welvavex.data.model.File
import com.welvavex.data.repository.domainitem.QueryListState
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.map.SelectedWebMapUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Handles a tap on one entry of the file options sheet for the given file.
 */
private fun screenBottomSheetSheetContentInternalLambda16_0_0(
    file: File,
    onNavigate: (String) -> Unit,
    documentsUiState: DocumentsState,
    raiseEvent: (ModuleViewEvents) -> Unit,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    action: FileAction
): Unit {
    // Only IMAGE_MARKUP is handled locally; every other FileAction goes to the view model as
    // FileOptionsItemClicked, which decides what happens.
    when (action) {
        FileAction.IMAGE_MARKUP -> {
            // The sheet is dismissed before the path check, so a file with a null path closes the
            // sheet but navigates nowhere.
            screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            // The markup route carries the file path, file name, current document folder id
            // (converted to text) and file id, each appended in turn by addQueryParamToRoutePath
            // onto "/alt-image-markup".
            file.path?.let { imageFilePath ->
                onNavigate(
                    "/alt-image-markup"
                        .addQueryParamToRoutePath("IMAGE_FILE_PATH", imageFilePath)
                        .addQueryParamToRoutePath("IMAGE_FILE_NAME", file.name)
                        .addQueryParamToRoutePath("IMAGE_DOCUMENT_FOLDER_ID", documentsUiState.currentFolderId.toString())
                        .addQueryParamToRoutePath("IMAGE_FILE_ID", file.id)
                )
            }
        }
        else -> {
            raiseEvent(ModuleViewEvents.FileOptionsItemClicked(action))
        }
    }
}

/**
 * Handles a confirmed rename from the sheet.
 */
private fun screenBottomSheetSheetContentInternalLambda17(
    raiseEvent: (ModuleViewEvents) -> Unit,
    selectedFile: File?,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    newName: String
): Unit {
    // selectedFile may be null and is passed on unchanged. The rename event is raised before the
    // sheet is closed.
    raiseEvent(
        ModuleViewEvents.ChangeFileName(
            selectedFile,
            newName
        )
    )
    screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
}

/**
 * Handles a confirmed description edit, in the same order as the rename handler: event first, then
 * dismiss.
 */
private fun screenBottomSheetSheetContentInternalLambda19(
    raiseEvent: (ModuleViewEvents) -> Unit,
    selectedFile: File?,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    newDescription: String
): Unit {
    raiseEvent(
        ModuleViewEvents.ChangeFileDescription(
            selectedFile, newDescription
        )
    )
    screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
}

/**
 * Applies a change to a single map layer.
 */
private fun screenBottomSheetSheetContentInternalLambda22_0_0(
    mapViewModel: MapViewModel,
    mapLayers: Map<String, MapLayerSelectionModel>?,
    scope: CoroutineScope,
    updatedItem: MapLayerSelectionModel
): Unit {
    // In GIS filter mode the change is merged into a copy of the current layer map, with null
    // treated as empty. For example, layers {a, b} plus an updated b give {a, b'}, and an item
    // with a new id c is added as a third entry.
    if (mapViewModel.isGisFilterMapMode) {
        val updatedGisFilterMapLayers = mapLayers.orEmpty().toMutableMap()
        updatedGisFilterMapLayers[updatedItem.layerId] = updatedItem
        // The filter is applied in a coroutine launched in the caller's scope, so this handler
        // returns before the filter has been applied.
        scope.launch {
            mapViewModel.applyLayersFilter(
                updatedGisFilterMapLayers
            )
        }
    } else {
        // Outside filter mode only this one layer is saved as a preference, in the map view
        // model's own scope rather than the caller's.
        mapViewModel.saveLayerPreferences(mapViewModel.viewModelScope, listOf(updatedItem))
    }
}

/**
 * Applies a change to a whole list of map layers at once.
 */
private fun screenBottomSheetSheetContentInternalLambda22_1_0(
    mapViewModel: MapViewModel,
    scope: CoroutineScope,
    mapLayerList: List<MapLayerSelectionModel>
): Unit {
    if (mapViewModel.isGisFilterMapMode) {
        // The list replaces the filter map entirely instead of being merged with the existing
        // layers. If two items share a layerId, the later one wins.
        val updatedGisFilterMapLayers = mapLayerList.associateBy { it.layerId }
        scope.launch {
            mapViewModel.applyLayersFilter(
                updatedGisFilterMapLayers
            )
        }
    } else {
        mapViewModel.saveLayerPreferences(mapViewModel.viewModelScope, mapLayerList)
    }
}

/**
 * Handles a choice from the map's "more actions" menu. Every branch closes the sheet before
 * raising its event.
 */
private fun screenBottomSheetSheetContentInternalLambda25_0(
    raiseMapEvent: (MapEvent) -> Unit,
    raiseEvent: (ModuleViewEvents) -> Unit,
    state: ModuleViewState,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    it: MoreMapActionsComposable.Action
): Unit {
    when (it) {
        MoreMapActionsComposable.Action.WEB_MAPS -> {
            screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            raiseMapEvent(MapEvent.ViewWebMapsEvent)
        }
        MoreMapActionsComposable.Action.OFFLINE_MAP_AREAS -> {
            screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            // Offline map areas go through the module's overflow-menu path, identified by the menu
            // item id, instead of through a map event.
            raiseEvent(ModuleViewEvents.OverflowItemClickEvent(OverflowMenuItemId.OFFLINE_MAP_AREAS.itemId))
        }
        MoreMapActionsComposable.Action.BASE_MAPS -> {
            screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            raiseMapEvent(MapEvent.ViewBaseMapsEvent)
        }
        MoreMapActionsComposable.Action.LEGEND -> {
            screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            // The legend flag is true on every tab except the split view, determined by comparing
            // the selected tab index with that screen's ordinal.
            raiseMapEvent(
                MapEvent.ViewMapLegendEvent(state.selectedTabIndex != ModuleViewScreens.SPLIT_VIEW.ordinal))
        }
    }
}

/**
 * Applies a single saved query. GIS queries use a dedicated event that queries the features as
 * well as applying the query.
 */
private fun screenBottomSheetSheetContentInternalLambda26(
    raiseEvent: (ModuleViewEvents) -> Unit,
    it: QueryState
): Unit {
    if (it.isGisQuery) {
        raiseEvent(ModuleViewEvents.OnQueryGisFeaturesAndApplySavedQueryEvent(it))
    } else {
        raiseEvent(ModuleViewEvents.OnApplySavedQueryEvent(it))
    }
}

/**
 * Applies the grouped queries selected in the sheet, keyed by group name, as one event.
 */
private fun screenBottomSheetSheetContentInternalLambda29(
    raiseEvent: (ModuleViewEvents) -> Unit,
    selectedQueries: Map<String, List<QueryState>>
): Unit {
    raiseEvent(ModuleViewEvents.OnApplyGroupedSavedQueryEvent(selectedQueries))
}

/**
 * Applies the enabled sort tags chosen in the sort sheet.
 */
private fun screenBottomSheetSheetContentInternalLambda31(
    raiseEvent: (ModuleViewEvents) -> Unit,
    it: List<SortTagModel.Enabled>
): Unit {
    raiseEvent(ModuleViewEvents.OnSortAppliedEvent(it))
}

/**
 * Switches the sheet to new content by calling the module view model directly, not through the
 * raiseEvent callback.
 */
private fun screenBottomSheetSheetContentInternalLambda40(
    moduleViewModel: ModuleViewModel,
    it: BottomSheetContent
): Unit {
    moduleViewModel.raiseEvent(ModuleViewEvents.ShowBottomSheet(it))
}

/**
 * Each of these readers returns the current value of a Compose State, so a composable that calls
 * it recomposes when that state changes.
 */
private fun screenBottomSheetSheetContentInternalLambda14(caseDomainItemListUiState: State<DomainItemListViewState>): DomainItemListViewState = caseDomainItemListUiState.value

private fun screenBottomSheetSheetContentInternalLambda23(selectedWebmapUiState: State<SelectedWebMapUiState>): SelectedWebMapUiState = selectedWebmapUiState.value

private fun screenBottomSheetSheetContentInternalLambda28(groupedQueriesUiState: State<Map<String, List<QueryState>>>): Map<String, List<QueryState>> = groupedQueriesUiState.value

private fun screenBottomSheetSheetContentInternalLambda35(queriesUiState: State<QueryListState>): QueryListState = queriesUiState.value

private fun screenBottomSheetSheetContentInternalLambda36(groupedQueriesUiState: State<Map<String, List<QueryState>>>): Map<String, List<QueryState>> = groupedQueriesUiState.value

/**
 * Composable entry for the sheet content. It adds no logic and forwards every argument, in the
 * same order, to screenBottomSheetSheetContentInternal.
 */
@Composable
private fun screenBottomSheetSheetContentLambda42(
    state: ModuleViewState,
    scope: CoroutineScope,
    sheetState: SheetState,
    raiseEvent: (ModuleViewEvents) -> Unit,
    mapViewModel: MapViewModel,
    onNavigateForResult: (Any?, Any?) -> Unit,
    moduleViewModel: ModuleViewModel,
    documentsUiState: DocumentsState,
    baseMapListItems: PersistentList<MapItem>,
    raiseMapEvent: (MapEvent) -> Unit,
    queriesListItems: List<QueryState>,
    queriesListResetTrigger: MutableSharedFlow<Int>,
    groupedQueriesListResetTrigger: MutableSharedFlow<Int>,
    defaultSortOptionsUiState: List<SortTagModel.Disabled>,
    editableSortOptionsUiState: List<SortTagModel.Enabled>,
    sortByFilterResetTrigger: MutableSharedFlow<Int>,
    defaultFilterOptionsUiState: List<SortTagModel.Disabled>,
    editableFilterOptionsUiState: List<SortTagModel.Enabled>,
    allFiltersResetTrigger: MutableSharedFlow<Int>,
    onNavigate: (String) -> Unit
): Unit = screenBottomSheetSheetContentInternal(
    state,
    scope,
    sheetState,
    raiseEvent,
    mapViewModel,
    onNavigateForResult,
    moduleViewModel,
    documentsUiState,
    baseMapListItems,
    raiseMapEvent,
    queriesListItems,
    queriesListResetTrigger,
    groupedQueriesListResetTrigger,
    defaultSortOptionsUiState,
    editableSortOptionsUiState,
    sortByFilterResetTrigger,
    defaultFilterOptionsUiState,
    editableFilterOptionsUiState,
    allFiltersResetTrigger,
    onNavigate
)

/**
 * Closes the sheet and clears its content. Most handlers above share this helper.
 */
private fun screenBottomSheetDismissSheet(
    scope: CoroutineScope,
    raiseEvent: (ModuleViewEvents) -> Unit,
    mapViewModel: MapViewModel,
    sheetState: SheetState
): Unit {
    // hide() is a suspend call, so it runs in the launched coroutine. The close event and the
    // state reset below run at once, without waiting for the hide animation to finish.
    scope.launch {
        sheetState.hide()
    }
    raiseEvent(ModuleViewEvents.CloseBottomSheet)
    // Resetting the map view model to None keeps its record of the sheet content in step with the
    // module's close event.
    mapViewModel.updateBottomSheetState(BottomSheetContent.None)
}
