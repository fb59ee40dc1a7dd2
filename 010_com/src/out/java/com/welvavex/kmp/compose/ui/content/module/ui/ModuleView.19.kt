/*
 * Renders the bottom sheet chosen by the module view's current bottomSheetContent, with one `when`
 * branch for each sheet type. Each branch passes the sheet's data from the state, the documents
 * and map inputs, or the two view models. It connects the sheet's callbacks to small handler
 * functions, and most of them get the same scope, raiseEvent, mapViewModel and sheetState so that
 * each sheet can be closed the same way. Some branches collect view-model flows with
 * collectAsState, so they recompose when those flows change. Others read a current value once
 * during composition. Content types with no branch fall through to an empty `else`, and nothing is
 * shown.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.welvavex.kmp.compose.ui.content.map.MapLayerConfigurationBottomSheet
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.map.OfflineMapAreasBottomSheetMoreActionContent
import com.welvavex.kmp.compose.ui.content.maplayer.MapLayerContent
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope

// Shows the sheet that matches the current bottom sheet content of the module view.
@Composable
private fun SheetContentInternal(
    state: ModuleViewState,
    scope: CoroutineScope,
    sheetState: SheetState,
    raiseEvent: (ModuleViewEvents) -> Unit,
    mapViewModel: MapViewModel,
    onNavigateForResult: suspend (String) -> Any?,
    moduleViewModel: ModuleViewModel,
    documentsUiState: DocumentsState,
    baseMapListItems: PersistentList<BasemapListItem>,
    raiseMapEvent: (MapEvent) -> Unit,
    queriesListItems: List<QueryState>,
    defaultSortOptionsUiState: List<SortOptionsListState>?,
    editableSortOptionsUiState: List<SortOptionsListState>?,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    onNavigate: (String) -> Unit,
) {
    // Branches are matched with `is` checks on the content's type, so a content class that has no
    // branch here falls into the empty `else` and shows no sheet.
    when (state.bottomSheetContent) {
        is BottomSheetContent.ModuleViewOptionMenuContent -> {
            // Sync activities are offered for a specific activity type with fewer than 10 items.
            val shouldAddSyncActivities = (state.selectedActivityTypeId?.itemCount ?: 0) < 10 &&
                state.selectedActivityTypeId?.classificationId != "ALL_ACTIVITY_TYPES"
            // With no selected activity type, the item count defaults to 0 and a null
            // classification is not equal to "ALL_ACTIVITY_TYPES", so sync activities are offered.
            // A type with 12 items gets false, and so does the all-types entry.
            OptionMenuContentComposable.OptionMenuContentView(
                state.parentAppId,
                state.projectName,
                state.selectedTabIndex,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                { onOptionMenuTabSelected(raiseEvent, scope, mapViewModel, sheetState, it) },
                state.showAppSwitcher,
                state.supportsOnDemandLoading,
                state.enableConfigSync,
                state.enableFieldValidationSync,
                shouldAddSyncActivities,
                state.enableSmartFormsConfigSync,
            )
        }

        is BottomSheetContent.ActivityTypeContent -> {
            // When no activity type is selected, the ALL_ACTIVITY_TYPE_DISPLAY_ITEM constant is
            // passed as the highlighted choice, so the sheet always receives a non-null selection.
            ActivityTypeBottomSheetContent(
                state.activityTypes,
                state.selectedActivityTypeId ?: ModuleViewModel.ALL_ACTIVITY_TYPE_DISPLAY_ITEM,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                { onActivityTypeSelected(raiseEvent, scope, mapViewModel, sheetState, it) },
                { onActivityTypeEdited(raiseEvent, it) },
                { onActivityTypeDeleted(raiseEvent, it) },
            )
        }

        is BottomSheetContent.AddActivitySheetContent -> {
            // The handler for selecting a type also gets onNavigateForResult, a suspend function,
            // so it can wait for a result from another screen. The remove and change handlers do
            // not get it.
            AddActivityBottomSheetContent(
                state.activityTypesToStart,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                { onAddActivityTypeSelected(raiseEvent, onNavigateForResult, scope, mapViewModel, sheetState, it) },
                { onAddActivityTypeRemoved(raiseEvent, scope, mapViewModel, sheetState, it) },
                { onAddActivityTypeChanged(raiseEvent, scope, mapViewModel, sheetState, it) },
            )
        }

        is BottomSheetContent.AddToCaseSheetContent -> {
            // Collected here, inside the branch, so the case list is subscribed only while this
            // sheet is showing and recomposes it when the list changes.
            val caseDomainItemListUiState by moduleViewModel.caseDomainItemListUiState.collectAsState()
            AddToCaseBottomSheetContent(
                caseDomainItemListUiState,
                { onCaseItemSelected(moduleViewModel, it) },
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
            )
        }

        is BottomSheetContent.FileOptionMenuContent -> {
            // If no file is selected, `let` skips the sheet and nothing is drawn for this content
            // type.
            documentsUiState.selectedFile?.let { file ->
                FileOptionsBottomSheetView(
                    file,
                    {
                        // The chosen file action is handed over with onNavigate and the whole
                        // documents state, so the handler can navigate or read other documents
                        // data as the action needs.
                        onFileAction(file, onNavigate, documentsUiState, raiseEvent, scope, mapViewModel, sheetState, it)
                    },
                    { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                )
            }
        }

        is BottomSheetContent.DocumentRenameSheetContent -> {
            // The `return` leaves the whole composable when no file is selected. This is safe here
            // only because the `when` is its last statement. A null file name is shown as an empty
            // text field.
            val selectedFile = documentsUiState.selectedFile ?: return
            DocumentRenameBottomSheetView(
                selectedFile.name ?: "",
                { onRenameFileConfirmed(raiseEvent, selectedFile, scope, mapViewModel, sheetState, it) },
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
            )
        }

        is BottomSheetContent.DocumentDescriptionSheetContent -> {
            // Works like the rename branch: with no selected file nothing is rendered, and a null
            // description starts the editor empty.
            val selectedFile = documentsUiState.selectedFile ?: return
            DocumentDescriptionBottomSheetView(
                selectedFile.description ?: "",
                { onDescriptionConfirmed(raiseEvent, selectedFile, scope, mapViewModel, sheetState, it) },
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
            )
        }

        is BottomSheetContent.BasemapListContent -> {
            // Map events from this sheet go straight to raiseMapEvent and do not pass through a
            // module-level handler.
            BasemapListBottomSheetContent(
                baseMapListItems,
                raiseMapEvent,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
            )
        }

        is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
            // In GIS filter mode the sheet shows the filter map layers instead of the normal map
            // layers. Both are read once from the current UI state.
            val mapLayers = if (mapViewModel.isGisFilterMapMode) {
                mapViewModel.uiState.value.gisFilterMapLayers.value
            } else {
                mapViewModel.uiState.value.mapLayers.value
            }
            // A null layer map hides the sheet. The full map, not only its values, goes to the
            // selection handler, so it can look up layers by key.
            mapLayers?.values?.let { layers ->
                MapLayerContent(
                    layers,
                    { onMapLayerSelected(mapViewModel, mapLayers, scope, it) },
                    { onMapLayersChanged(mapViewModel, scope, it) },
                    {},
                )
            }
        }

        is BottomSheetContent.MapMoreActionsBottomSheetContent -> {
            // The selected web map is collected, so the more-actions sheet updates when the
            // selection changes. Its action handler gets both event sinks and the module state.
            val selectedWebmapUiState by mapViewModel.uiState.value.selectedWebMapUiState.collectAsState()
            MoreMapActionsComposable.View(
                selectedWebmapUiState,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                { onMoreMapAction(raiseMapEvent, raiseEvent, state, scope, mapViewModel, sheetState, it) },
            )
        }

        is BottomSheetContent.QueriesListContent -> {
            // Reading `.value` of this StateFlow takes the current query without subscribing, so a
            // later change to the selection does not by itself recompose this sheet.
            QueriesListBottomSheetContent(
                queriesListItems,
                moduleViewModel.selectedQueryUiState.value,
                raiseEvent = raiseEvent,
                onQuerySelected = { onQuerySelected(raiseEvent, it) },
                onDismiss = { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
            )
        }

        is BottomSheetContent.SortByContent -> {
            // The sort sheet appears only when both the default and the editable sort lists are
            // loaded. If either one is null, this content type shows nothing.
            if (defaultSortOptionsUiState != null && editableSortOptionsUiState != null) {
                SortByBottomSheetContent(
                    defaultSortOptionsUiState,
                    editableSortOptionsUiState,
                    { onSortOptionsChanged(raiseEvent, it) },
                    SharedRes.strings.apply.text(),
                    onDismiss = { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                )
            }
        }

        is BottomSheetContent.AllFiltersContent -> {
            // Unlike the queries list branch, this branch collects the selected query and the
            // query list. The filters sheet therefore updates when either one changes, and it also
            // gets the sort lists so sorting can be edited from it.
            val selectedQueryUiState = moduleViewModel.selectedQueryUiState.collectAsState()
            val queriesUiState by moduleViewModel.queriesUiState.collectAsState()
            AllFiltersBottomSheetContent(
                defaultFilterOptionsUiState,
                editableFilterOptionsUiState,
                raiseEvent,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                defaultSortOptionsUiState,
                editableSortOptionsUiState,
                selectedQueryUiState.value,
                queriesUiState.queryStateList,
                moduleViewModel.uiState.value.isQueriesSupported,
            )
        }

        is BottomSheetContent.MapLayerConfigurationContent -> {
            // The data source is null when no web map is selected. The second callback lets this
            // sheet switch the module to other bottom sheet content through the module view model.
            MapLayerConfigurationBottomSheet(
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                { onBottomSheetContentChanged(moduleViewModel, it) },
                mapViewModel.uiState.value.selectedWebMapUiState.value?.mapDataSource,
            )
        }

        is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> {
            // This sheet gets the whole map view model instead of separate state and callbacks,
            // and only the dismiss action is wired in here.
            OfflineMapAreasBottomSheetMoreActionContent(
                mapViewModel,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
            )
        }

        else -> {}
    }
}
