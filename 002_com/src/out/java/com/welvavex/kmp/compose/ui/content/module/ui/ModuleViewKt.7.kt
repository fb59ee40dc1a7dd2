/*
 * Renders the body of the module screen's bottom sheet by matching the current sheet content from
 * ModuleViewState and handing each sheet its data and callbacks. Data comes in from the screen
 * state, the documents state, MapViewModel and ModuleViewModel. User choices go out as
 * ModuleViewEvents through raiseEvent, as MapEvents through raiseMapEvent or the module view
 * model, or as navigation routes. Most close paths call ScreenBottomSheet_dismissSheet with the
 * same scope, raiseEvent, mapViewModel and sheetState, so every sheet closes the same way. The
 * JvmName annotation makes the file's JVM class ModuleViewKt.
 */
@file:JvmName("ModuleViewKt")

package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.data.sync.common.AssetConfigurations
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
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.plus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Picks the sheet to show from the current bottom sheet content and wires its callbacks.
@Composable
private fun ScreenBottomSheet_SheetContentInternal(
    state: ModuleViewState,
    scope: CoroutineScope,
    sheetState: SheetState,
    raiseEvent: (ModuleViewEvents) -> Unit,
    mapViewModel: MapViewModel,
    onNavigateForResult: suspend (String) -> Any?,
    documentsUiState: DocumentsState,
    baseMapListItems: PersistentList<BasemapListItem>,
    raiseMapEvent: (MapEvent) -> Unit,
    queriesListItems: List<QueryState>,
    moduleViewModel: ModuleViewModel,
    defaultSortOptionsUiState: List<SortOptionsListState>?,
    editableSortOptionsUiState: List<SortOptionsListState>?,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    onNavigate: (String) -> Unit,
    selectedWebMapTitle: MutableState<String>,
    showOfflineMapArea: MutableState<Boolean>
) {
    // Any content type that no branch lists falls into the final else and renders nothing. A new
    // BottomSheetContent subtype therefore shows an empty sheet until a branch is added here.
    when (state.bottomSheetContent) {

        is BottomSheetContent.ModuleViewOptionMenuContent -> {
            // Selecting an option dismisses the sheet first and only then raises
            // OptionMenuItemSelected with the chosen index. The sheet is closed before the screen
            // reacts to the choice.
            OptionMenuContentComposable.OptionMenuContentView(
                parentAppId = state.parentAppId,
                projectName = state.projectName,
                selectedTabIndex = state.selectedTabIndex,
                onDismiss = { ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                onSelect = { index ->
                    ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                    raiseEvent(ModuleViewEvents.OptionMenuItemSelected(index))
                },
                showAppSwitcher = state.showAppSwitcher,
                supportsOnDemandLoading = state.supportsOnDemandLoading
            )
        }

        is BottomSheetContent.ActivityTypeContent -> {
            val activityTypes = state.activityTypes
            // When no activity type is selected, the sheet gets a display item named with the
            // localized "all activity types" string. This way the list always has an entry to mark
            // as selected.
            val selectedActivityTypeId = state.selectedActivityTypeId ?: ActivityTypeDisplayItem(
                name = SharedRes.strings.all_activity_types.text()
            )
            // Only onSelect closes the sheet. onSelectFirst and onSelectSecond raise their events
            // and leave it open.
            ActivityTypeBottomSheetContent(
                activityTypeList = activityTypes,
                selectedActivityType = selectedActivityTypeId,
                onDismiss = { ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                onSelect = { activity ->
                    ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                    raiseEvent(ModuleViewEvents.ActivityTypeSelected(activity))
                },
                onSelectFirst = { activity ->
                    raiseEvent(ModuleViewEvents.OnFirstActivityTypeSelected(activity))
                },
                onSelectSecond = { activity ->
                    raiseEvent(ModuleViewEvents.OnSecondActivityTypeSelected(activity))
                },
            )
        }

        is BottomSheetContent.AddActivitySheetContent -> {
            // Builds an extra entry for assets whose id is
            // AssetConfigurations.assetClassificationId. This lets the asset choice sit in the
            // same list as real activity types.
            val assetActivityTypeDisplayItem = ActivityTypeDisplayItem(
                id = AssetConfigurations.assetClassificationId,
                name = SharedRes.strings.assets.text(),
            )
            // The asset entry is prepended, so it is always first. For example, two types to start
            // give a three-item list with assets at index 0. The plus operator returns a new
            // persistent list and leaves state.activityTypesToStart unchanged.
            val updatedActivityTypes =
                persistentListOf(assetActivityTypeDisplayItem) + state.activityTypesToStart
            AddActivityBottomSheetContent(
                activityTypeList = updatedActivityTypes,
                onDismiss = { ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                onNavigate = { activity ->
                    ScreenBottomSheet_dismissSheet(
                        scope,
                        raiseEvent,
                        mapViewModel,
                        sheetState
                    )
                    scope.launch {
                        // onNavigateForResult is a suspend function, so it runs in a coroutine on
                        // the given scope. Its result is not used here.
                        onNavigateForResult(activity.id)
                    }
                },
                onSelect = { activity ->
                    ScreenBottomSheet_dismissSheet(
                        scope,
                        raiseEvent,
                        mapViewModel,
                        sheetState
                    )
                    raiseEvent(ModuleViewEvents.CreateActivityClick(activity))
                },
                onSelectAsset = { activity ->
                    ScreenBottomSheet_dismissSheet(
                        scope,
                        raiseEvent,
                        mapViewModel,
                        sheetState
                    )
                    raiseEvent(ModuleViewEvents.NavigateToCreateAssetScreenEvent(activity.id))
                },
            )
        }

        is BottomSheetContent.FileOptionMenuContent -> {
            // This sheet renders only while the documents state has a selected file. With no
            // selection, nothing is shown for this content type.
            documentsUiState.selectedFile?.let { documentFile ->
                FileOptionsBottomSheetView(
                    file = documentFile,
                    onAction = { action ->
                        when (action) {
                            FileAction.RENAME -> {
                                ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                                // Routes are built from enum names joined by a slash. For example,
                                // this one becomes "DOCUMENTS/FILE_RENAME_SCREEN".
                                onNavigate("${Tabs.DOCUMENTS.name}/${Tabs.FILE_RENAME_SCREEN.name}")
                            }
                            FileAction.DESCRIPTION -> {
                                ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                                onNavigate("${Tabs.DOCUMENTS.name}/${Tabs.FILE_DESC_SCREEN.name}")
                            }
                            FileAction.VIEW -> {
                                // View navigates only once the download state is DownloadComplete.
                                // Otherwise the tap does nothing, and in either case the sheet
                                // stays open.
                                if (documentsUiState.fileDownloadState == FileDownloadState.DownloadComplete) {
                                    onNavigate("${Tabs.DOCUMENTS.name}/${Tabs.FILE_VIEW_SCREEN.name}")
                                }
                            }
                            FileAction.DOWNLOAD -> {
                                // Download raises DownloadFile with the file id and does not
                                // dismiss the sheet.
                                raiseEvent(ModuleViewEvents.DownloadFile(documentFile.id))
                            }
                            FileAction.DELETE -> {
                                // Delete closes the sheet before raising DeleteFile, so the sheet
                                // is gone before the file is removed.
                                ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                                raiseEvent(ModuleViewEvents.DeleteFile(documentFile.id))
                            }

                            FileAction.MOVE -> {

                            }
                        }
                    },
                    onDismiss = { ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                )
            }
        }

        is BottomSheetContent.DocumentRenameSheetContent -> {
            // The current name pre-fills the rename field. On confirm, the sheet closes and a copy
            // of the selected file with the new name goes out in OnRenameFileFinished, leaving the
            // stored selection unchanged.
            documentsUiState.selectedFile?.let { documentFile ->
                val title = documentsUiState.selectedFile?.name ?: ""
                DocumentRenameBottomSheetView(title, onRename = { documentName ->
                    ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                    raiseEvent(
                        ModuleViewEvents.OnRenameFileFinished(
                            documentFile.copy(
                                name = documentName
                            )
                        )
                    )
                }, onDismiss = {
                    ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                })
            }
        }

        is BottomSheetContent.DocumentDescriptionSheetContent -> {
            documentsUiState.selectedFile?.let { documentFile ->
                val description = documentsUiState.selectedFile?.description ?: ""
                // Works like the rename sheet. The current description, or an empty string,
                // pre-fills the field, and a copy carrying the new description is raised as
                // OnDescribeFileFinished.
                DocumentDescriptionBottomSheetView(description,
                    onDescription = { description ->
                        ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                        raiseEvent(
                            ModuleViewEvents.OnDescribeFileFinished(
                                documentFile.copy(
                                    description = description
                                )
                            )
                        )
                    },
                    onDismiss = {
                        ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                    })
            }
        }

        is BottomSheetContent.BasemapListContent -> {
            // Basemap selection is passed straight through as raiseMapEvent, and only onDismiss
            // closes this sheet.
            BasemapListBottomSheetContent(
                basemapList = baseMapListItems,
                onSelectBaseMap = raiseMapEvent,
                onDismiss = { ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState) }
            )
        }

        is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
            // Reads the map layers from the map view model's current uiState value. When mapLayers
            // is null, the sheet renders nothing.
            mapViewModel.uiState.value.mapLayers?.values?.let {
                // Layer selection and apply are routed through
                // moduleViewModel.raiseMapEventForSelectedWebMap together with mapViewModel, not
                // through raiseMapEvent. Neither of them closes the sheet.
                MapLayerContent(
                    mapLayers = it,
                    onSelectMapLayer = { selectedMapLayer ->
                        moduleViewModel.raiseMapEventForSelectedWebMap(
                            mapViewModel,
                            MapEvent.OnMapLayerSelected(selectedMapLayer)
                        )
                    },
                    onApplyMapLayerSelection = { visibleLayers ->
                        moduleViewModel.raiseMapEventForSelectedWebMap(
                            mapViewModel,
                            MapEvent.OnApplyMapLayerSelection(visibleLayers)
                        )
                    },
                    onDismiss = { ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState) }
                )
            }
        }

        is BottomSheetContent.MapMoreActionsBottomSheetContent -> {
            // The title comes from the selectedWebMapTitle holder. Whether the offline map areas
            // action appears depends on showOfflineMapArea, so both follow changes the caller
            // makes to those states.
            MoreMapActionsComposable.View(
                title = selectedWebMapTitle.value,
                onDismiss = { ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                onAction = { action ->
                    when (action) {
                        MoreMapActionsComposable.Action.ZOOM_TO_FULL_EXTENT -> {
                            // The zoom event is raised before the sheet is dismissed, and zoom to
                            // my location below follows the same order.
                            raiseMapEvent(MapEvent.ZoomToFullExtentTapped)
                            ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                        }

                        MoreMapActionsComposable.Action.ZOOM_TO_MY_LOCATION -> {
                            raiseMapEvent(MapEvent.ZoomToMyLocationTapped)
                            ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                        }

                        MoreMapActionsComposable.Action.OFFLINE_MAP_AREAS -> {
                            // Offline map areas raises DisplayOfflineMapAreaManageBottomSheet
                            // without dismissing. The sheet's content is left for that event to
                            // change.
                            raiseEvent(ModuleViewEvents.DisplayOfflineMapAreaManageBottomSheet)
                        }
                    }
                },
                showOfflineMapAreas = showOfflineMapArea.value
            )
        }

        is BottomSheetContent.QueriesListContent -> {
            val queriesList = queriesListItems
            // The selected query is read as the current value of selectedQueryUiState, while the
            // list itself comes in as a parameter.
            val selectedQuery = moduleViewModel.selectedQueryUiState.value
            // onEvent passes raiseEvent through unchanged. onSelect wraps the chosen query in
            // OnApplyQueryStateSelected and leaves the sheet open.
            QueriesListBottomSheetContent(
                queriesList = queriesList,
                selectedQuery = selectedQuery,
                onEvent = raiseEvent,
                onSelect = { query ->
                    raiseEvent(ModuleViewEvents.OnApplyQueryStateSelected(query))
                },
                onDismiss = { ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState) }
            )
        }

        is BottomSheetContent.SortByContent -> {
            // The sort sheet needs both the default and the editable sort lists. If either is
            // null, nothing is rendered.
            if (defaultSortOptionsUiState != null && editableSortOptionsUiState != null) {
                SortByBottomSheetContent(
                    defaultSortOptionsUiState,
                    editableSortOptionsUiState,
                    onApplySortOrderChanges = { sortOptions ->
                        raiseEvent(ModuleViewEvents.OnApplySortOrderChanged(sortOptions))
                    },
                    applyButtonText = SharedRes.strings.apply.text(),
                    onDismiss = { ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState) }

                )
            }
        }

        is BottomSheetContent.AllFiltersContent -> {
            // collectAsState subscribes to the selected query and the query list, so this branch
            // recomposes when either changes. This differs from the plain .value reads in the
            // other branches.
            val selectedQueryState = moduleViewModel.selectedQueryUiState.collectAsState().value
            val queriesList = moduleViewModel.queriesUiState.collectAsState().value.queryStateList
            // Query support is read once as the current value of the module view model's uiState.
            val isQueriesSupported = moduleViewModel.uiState.value.isQueriesSupported
            // Unlike the sort-only sheet, this one receives the sort lists even when they are
            // null. Filter changes are sent back through the shared raiseEvent.
            AllFiltersBottomSheetContent(
                defaultFilterOptionsUiState,
                editableFilterOptionsUiState,
                onEvent = raiseEvent,
                onDismiss = { ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                defaultSortOptionsUiState = defaultSortOptionsUiState,
                editableSortOptionsUiState = editableSortOptionsUiState,
                selectedQueryState = selectedQueryState,
                listQueries = queriesList,
                isQueriesSupported = isQueriesSupported
            )
        }

        is BottomSheetContent.MapLayerConfigurationContent -> {
            // The chosen configuration is handed to
            // moduleViewModel.onMapLayerConfigurationSelected. The data source is null whenever no
            // web map state is selected.
            MapLayerConfigurationBottomSheet(
                onDismiss = { ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                onMapLayerConfigurationSelection = { bottomSheetContent ->
                    moduleViewModel.onMapLayerConfigurationSelected(bottomSheetContent)
                },
                selectedWebMapMapDataSource = mapViewModel.uiState.value.selectedWebMapUiState.value?.mapDataSource
            )
        }

        is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> {
            // This sheet receives the whole map view model, and its only callback here is
            // dismissal.
            OfflineMapAreasBottomSheetMoreActionContent(
                model = mapViewModel,
                onDismiss = {
                    ScreenBottomSheet_dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                })
        }

        else -> {}
    }
}
