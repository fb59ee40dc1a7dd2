/*
 * Turns each action offered in the module screen's bottom sheet into a ModuleViewEvents or
 * MapEvent, raised through the raiseEvent or raiseMapEvent callbacks, or into a navigation route.
 * Many handlers finish by calling dismissSheet, which starts the sheet's hide animation in a
 * coroutine scope tied to this composition and resets the map view model's sheet content to None.
 * The layer preference handlers instead hand the change straight to the map repository. Saved
 * queries are read from queriesUiStateFlow as Compose state, so each new emission recomposes this
 * function.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.welvavex.data.model.File
import com.welvavex.data.repository.domainitem.QueryListState
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScreenBottomSheet(
    state: ModuleViewState,
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    documentsUiState: DocumentsState,
    queriesUiStateFlow: StateFlow<QueryListState>,
    raiseEvent: (ModuleViewEvents) -> Unit,
    raiseMapEvent: (MapEvent) -> Unit,
    onNavigate: (String) -> Unit,
    onNavigateForResult: (String, (Any?) -> Unit) -> Unit,
) {
    // collectAsState stays subscribed while this composable is in composition, and each new
    // QueryListState triggers a recomposition with the latest value.
    val queriesUiState by queriesUiStateFlow.collectAsState()

    // This scope is cancelled when the composable leaves composition, so a hide animation still
    // running at that point stops with it.
    val scope = rememberCoroutineScope()

    var showOfflineMapArea by remember { mutableStateOf(false) }
    /**
     * Hides the bottom sheet, reports its closing and resets the map's bottom sheet content.
     */
    fun dismissSheet() {
        // launch returns at once, so CloseBottomSheet is raised and the content reset to None
        // while the hide animation is still running, not after it ends.
        scope.launch { sheetState.hide() }
        raiseEvent(ModuleViewEvents.CloseBottomSheet)
        mapViewModel.updateBottomSheetState(BottomSheetContent.None)
    }
    // For every overflow item id, the event is raised first and the sheet dismissed afterwards.
    fun onOverflowItemClick(it: Int){
        raiseEvent(ModuleViewEvents.OverflowItemClickEvent(it))
        dismissSheet()
    }

    fun onActivityTypeSelected(it:ActivityTypeDisplayItem) {
            raiseEvent(ModuleViewEvents.ActivityTypeSelectedEvent(it))
            dismissSheet()
        }
    // Unlike the 2a variants below, these two only raise the event and do not dismiss the sheet.
    fun onDownloadAllInstancesOfType(it:ActivityTypeDisplayItem) = raiseEvent(ModuleViewEvents.DownloadAllInstancesDetailsOfType(it))
    fun onCancelDownloadAllInstancesOfType(it:ActivityTypeDisplayItem) = raiseEvent(ModuleViewEvents.CancelDownloadAllInstancesDetailsOfType(it))
    fun onAddActivityTypeSelected(it:ActivityTypeDisplayItem) {
            // onNavigateForResult travels inside the event, so whoever handles it can open a
            // screen and receive its result through the (Any?) callback.
            raiseEvent(ModuleViewEvents.AddActivityTypeSelectedEvent(it, onNavigateForResult))
            dismissSheet()
        }
    fun onDownloadAllInstancesOfType2a(it:ActivityTypeDisplayItem) {
            raiseEvent(ModuleViewEvents.DownloadAllInstancesDetailsOfType(it))
            dismissSheet()
        }
    fun onCancelDownloadAllInstancesOfType2a(it:ActivityTypeDisplayItem) {
            raiseEvent(ModuleViewEvents.CancelDownloadAllInstancesDetailsOfType(it))
            dismissSheet()
        }
    // Only MarkUp is handled here; every other FileAction is forwarded as FileOptionsItemClicked,
    // and the sheet stays open.
    fun onFileAction(file: File, action:FileAction ){
        when (action) {
            FileAction.MarkUp -> {
                // The sheet is dismissed before the path check, so a file with a null path still
                // closes the sheet but navigates nowhere.
                dismissSheet()
                val filePath = file.path
                    ?: return // nothing to open without a path
                // The folder id is turned into text by string templating, so an id of 7 is sent as
                // "7" and a null id as "null".
                val routeWithParams = "/alt-image-markup"
                    .addQueryParamToRoutePath("IMAGE_FILE_PATH", filePath)
                    .addQueryParamToRoutePath("IMAGE_FILE_NAME", file.name)
                    .addQueryParamToRoutePath("IMAGE_DOCUMENT_FOLDER_ID", "${documentsUiState.currentFolderId}")
                    .addQueryParamToRoutePath("IMAGE_FILE_ID", file.id)
                onNavigate.invoke(routeWithParams)
            }

            else -> {
                raiseEvent(ModuleViewEvents.FileOptionsItemClicked(action))
            }

        }
    }
    fun onChangeFileName(selectedFile: File, newName:String) {
            raiseEvent(ModuleViewEvents.ChangeFileName(selectedFile, newName))
            dismissSheet()
        }
    fun onChangeFileDescription(selectedFile: File, newDescription:String){
            raiseEvent(ModuleViewEvents.ChangeFileDescription(selectedFile, newDescription))
            dismissSheet()
        }

    fun onLayerPreferenceChanged(updatedItem: MapLayerSelectionModel) {
        // The repository receives the module view model's scope rather than the composition scope
        // created above.
        mapViewModel.mapRepository.saveLayerPreference(moduleViewModel.viewModelScope, updatedItem)
    }

    fun onLayerPreferencesChanged(mapLayerList: List<MapLayerSelectionModel>) {
        mapViewModel.mapRepository.saveLayerPreferences(moduleViewModel.viewModelScope, mapLayerList)
    }

    // Every map action dismisses the sheet first; OFFLINE_MAP_AREAS is sent as the same overflow
    // event that onOverflowItemClick raises, using its item id, while the other three go to the
    // map as MapEvents.
    fun onMoreMapAction(it: MoreMapActionsComposable.Action){
            when (it) {
                MoreMapActionsComposable.Action.WEB_MAPS -> {
                    dismissSheet()
                    raiseMapEvent(MapEvent.ViewWebMapsEvent)
                }

                MoreMapActionsComposable.Action.OFFLINE_MAP_AREAS -> {
                    dismissSheet()
                    raiseEvent(ModuleViewEvents.OverflowItemClickEvent(OverflowMenuItemId.OFFLINE_MAP_AREAS.itemId))
                }

                MoreMapActionsComposable.Action.BASE_MAPS -> {
                    dismissSheet()
                    raiseMapEvent(MapEvent.ViewBaseMapsEvent)
                }

                MoreMapActionsComposable.Action.LEGEND -> {
                    dismissSheet()
                    // True unless the split view tab is selected
                    val showQueryFilterDisabledInfo =
                        state.selectedTabIndex != ModuleViewScreens.SPLIT_VIEW.ordinal
                    // The tab index is compared with an enum ordinal, so this relies on tabs being
                    // indexed in ModuleViewScreens declaration order.
                    raiseMapEvent(MapEvent.ViewMapLegendEvent(showQueryFilterDisabledInfo))
                }
            }
        }
    // These three handlers only raise events and leave the sheet open; onShowBottomSheet calls
    // moduleViewModel.raiseEvent directly instead of the raiseEvent callback.
    fun onApplySavedQuery(it: QueryState) = raiseEvent(ModuleViewEvents.OnApplySavedQueryEvent(it))
    fun onSortApplied(it: List<SortModel> ) = raiseEvent(ModuleViewEvents.OnSortAppliedEvent(it))
    fun onShowBottomSheet(it: BottomSheetContent) = moduleViewModel.raiseEvent(ModuleViewEvents.ShowBottomSheet(it))

}
