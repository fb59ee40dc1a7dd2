package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import com.welvavex.data.model.File
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable.Action
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

// Handlers used by the bottom sheet content. Each handler forwards a user action as a
// module event, some of them dismissing the sheet first.

private fun onDomainItemSelected(
    moduleViewModel: ModuleViewModel,
    item: DomainItemListDisplayItem
) {
    moduleViewModel.raiseEvent(ModuleViewEvents.CaseDomainItemListSelectEvent(item.domainItemId))
}

private fun onFileActionSelected(
    file: File,
    onNavigate: (String) -> Unit,
    documentsUiState: DocumentsState,
    raiseEvent: (ModuleViewEvents) -> Unit,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    action: FileAction
) {
    when (action) {
        FileAction.MARKUP_EXISTING -> {
            screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            // The sheet is dismissed even when the file has no path, but markup only opens for a
            // file with a path.
            file.path?.let { imagePath ->
                onNavigate.invoke(
                    "/alt-image-markup".addQueryParamToRoutePath(
                        "IMAGE_FILE_PATH", imagePath
                    ).addQueryParamToRoutePath(
                        "IMAGE_FILE_NAME", file.name
                    ).addQueryParamToRoutePath(
                        "IMAGE_DOCUMENT_FOLDER_ID", documentsUiState.currentFolderId.toString()
                    ).addQueryParamToRoutePath("IMAGE_FILE_ID", file.id)
                )
            }
        }

        else -> {
            // Every action other than markup leaves the sheet open and is handled by the module
            // view model.
            raiseEvent.invoke(ModuleViewEvents.FileOptionsItemClicked(action))
        }
    }
}

private fun onFileNameChanged(
    raiseEvent: (ModuleViewEvents) -> Unit,
    selectedFile: File,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    newName: String
) {
    // The change is raised before the sheet is dismissed.
    raiseEvent.invoke(ModuleViewEvents.ChangeFileName(selectedFile, newName))
    screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
}

private fun onFileDescriptionChanged(
    raiseEvent: (ModuleViewEvents) -> Unit,
    selectedFile: File,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    newDescription: String
) {
    raiseEvent.invoke(ModuleViewEvents.ChangeFileDescription(selectedFile, newDescription))
    screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
}

private fun onGisLayerUpdated(
    mapViewModel: MapViewModel,
    mapLayers: Map<String, @JvmSuppressWildcards MapLayerSelectionModel>?,
    scope: CoroutineScope,
    updatedItem: MapLayerSelectionModel
) {
    // In GIS filter mode the filter layers are persisted from the caller's scope; otherwise the
    // layer preference is saved by the repository in the map view model's own scope.
    if (mapViewModel.isGisFilterMapMode) {
        val updatedGisFilterMapLayers =
            (mapLayers ?: emptyMap()).toMutableMap().apply {
                this[updatedItem.layerId] = updatedItem
            }
        scope.launch {
            persistGisFilterLayer(mapViewModel, updatedGisFilterMapLayers)
        }
    } else {
        mapViewModel.mapRepository.saveLayerPreference(
            mapViewModel.viewModelScope,
            updatedItem
        )
    }
}

private fun onMapLayersUpdated(
    mapViewModel: MapViewModel,
    scope: CoroutineScope,
    mapLayerList: List<MapLayerSelectionModel>
) {
    if (mapViewModel.isGisFilterMapMode) {
        // Layers are keyed by layerId, so when two entries share an id only the last one in the
        // list is kept.
        val updatedGisFilterMapLayers =
            mapLayerList.associateBy { it.layerId }
        scope.launch {
            persistGisFilterLayers(mapViewModel, updatedGisFilterMapLayers)
        }
    } else {
        mapViewModel.mapRepository.saveLayerPreferences(
            mapViewModel.viewModelScope,
            mapLayerList
        )
    }
}

private fun onMoreMapActionSelected(
    raiseMapEvent: (MapEvent) -> Unit,
    raiseEvent: (ModuleViewEvents) -> Unit,
    state: ModuleViewState,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    action: MoreMapActionsComposable.Action
) {
    when(action) {
        Action.WEB_MAPS -> {
            screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            raiseMapEvent.invoke(MapEvent.ViewWebMapsEvent)
        }
        Action.BASE_MAPS -> {
            screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            raiseMapEvent.invoke(MapEvent.ViewBaseMapsEvent)
        }
        Action.LEGEND -> {
            screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            // The flag is true on every tab except the split view.
            raiseMapEvent.invoke(MapEvent.ViewMapLegendEvent(state.selectedTabIndex != ModuleViewScreens.SPLIT_VIEW.ordinal))
        }
        Action.OFFLINE_MAP_AREAS -> {
            screenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            // Offline map areas goes through the module's overflow menu event, not a map event.
            raiseEvent.invoke(ModuleViewEvents.OverflowItemClickEvent(OverflowMenuItemId.OFFLINE_MAP_AREAS.itemId))
        }
    }
}

private fun onSavedQuerySelected(
    raiseEvent: (ModuleViewEvents) -> Unit,
    queryState: QueryState
) {
    // GIS queries use their own event, which queries GIS features before applying the saved query.
    if (queryState.isGisQuery) {
        raiseEvent.invoke(ModuleViewEvents.OnQueryGisFeaturesAndApplySavedQueryEvent(queryState))
    } else {
        raiseEvent.invoke(ModuleViewEvents.OnApplySavedQueryEvent(queryState))
    }
}

private fun onSortApplied(
    raiseEvent: (ModuleViewEvents) -> Unit,
    sortList: List<DomainItemSortModel>
) {
    raiseEvent.invoke(ModuleViewEvents.OnSortAppliedEvent(sortList))
}

private fun onBottomSheetContentClicked(
    moduleViewModel: ModuleViewModel,
    content: BottomSheetContent
) {
    moduleViewModel.raiseEvent(ModuleViewEvents.ShowBottomSheet(content))
}
