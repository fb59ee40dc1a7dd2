/*
 * Chooses and renders the module screen's bottom sheet from the current ModuleViewState, using two
 * hosts: a modal ResponsiveBottomSheetDialog for ordinary content and a scaffold-based sheet for
 * content whose isScaffold() is true. The header's left button is wired to a per-content reset
 * trigger, and the right button and most item clicks go through the shared dismiss helper. Query
 * clicks raise a map event first, then dismiss the sheet, then open the grouped list or navigate
 * to "Details". A keyed LaunchedEffect shows or peeks the sheets before scaffold content is drawn.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

/**
 * Every change of state.bottomSheetContent recomposes this function, which reselects the header
 * buttons, the dialog body and the scaffold content for the new value.
 */
@Composable
fun ScreenBottomSheet(
    state: ModuleViewState,
    documentsUiState: DocumentsState,
    baseMapListItems: PersistentList<BasemapListItem>,
    queriesListItems: List<QueryState>,
    defaultSortOptionsUiState: List<SortOptionsListState>?,
    editableSortOptionsUiState: List<SortOptionsListState>?,
    defaultFilterOptionsUiState: List<FilterOption>?,
    editableFilterOptionsUiState: List<FilterOption>?,
    mapViewModel: MapViewModel,
    moduleViewModel: ModuleViewModel,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    peekHeight: MutableState<Dp>,
    bottomSheetNavigator: Navigator,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    raiseMapEvent: (MapEvent) -> Unit,
    raiseEvent: (ModuleViewEvents) -> Unit,
) {
    // Composition-bound scope for click handlers; launched jobs are cancelled when this composable
    // leaves the composition.
    val scope = rememberCoroutineScope()
    // skipPartiallyExpanded = true means the modal sheet has only hidden and expanded states, with
    // no half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Each reset trigger is remembered so the same flow instance survives recomposition and its
    // collector keeps listening; the one-slot extra buffer lets the non-suspending tryEmit in a
    // click handler succeed without waiting for the collector.
    val sortByFilterResetTrigger = remember { MutableSharedFlow<Unit>(extraBufferCapacity = 1) }
    val queriesListResetTrigger = remember { MutableSharedFlow<Unit>(extraBufferCapacity = 1) }
    val groupedQueriesListResetTrigger = remember { MutableSharedFlow<Unit>(extraBufferCapacity = 1) }
    val allFiltersResetTrigger = remember { MutableSharedFlow<Unit>(extraBufferCapacity = 1) }
    // Header config may be null, in which case the title, both buttons and the test tag all fall
    // back to null or empty.
    val headerConfig = state.bottomSheetContent.headerConfig
    // Resolves the header title resource to text, or an empty title when there is no header or
    // resource.
    val title = headerConfig?.titleResource?.let { text(it) } ?: ""
    // Keeps the header's right button fields but replaces its click with the shared dismiss
    // helper; stays null when no right button is configured.
    val rightButton =
        headerConfig?.rightButton?.copy(
            onClick = { ScreenBottomSheetDismissSheet(scope = scope, raiseEvent = raiseEvent, mapViewModel = mapViewModel, sheetState = sheetState) },
        )
    // Picks which reset trigger the left button fires by content type: queries list, grouped
    // queries list, all filters and sort-by each emit on their own flow, and every other type gets
    // a button whose click does nothing.
    val leftButton = if (state.bottomSheetContent is BottomSheetContent.QueriesListContent) {
        headerConfig?.leftButton?.copy(
            onClick = { queriesListResetTrigger.tryEmit(Unit) },
        )
    } else if (state.bottomSheetContent is BottomSheetContent.GroupedQueriesListContent) {
        headerConfig?.leftButton?.copy(
            onClick = { groupedQueriesListResetTrigger.tryEmit(Unit) },
        )
    } else if (state.bottomSheetContent is BottomSheetContent.AllFiltersContent) {
        headerConfig?.leftButton?.copy(
            onClick = { allFiltersResetTrigger.tryEmit(Unit) },
        )
    } else if (state.bottomSheetContent is BottomSheetContent.SortByContent) {
        headerConfig?.leftButton?.copy(
            onClick = { sortByFilterResetTrigger.tryEmit(Unit) },
        )
    } else {
        headerConfig?.leftButton?.copy(
            onClick = { },
        )
    }

    // The modal dialog is shown only for real content that is not scaffold-hosted; scaffold types
    // and None leave show false and are drawn by the block at the end instead.
    val showDialog = state.bottomSheetContent != BottomSheetContent.None &&
        !state.bottomSheetContent.isScaffold()

    // Dismissing the dialog by gesture or outside tap only raises CloseBottomSheet; it does not go
    // through the dismiss helper used by the buttons.
    ResponsiveBottomSheetDialog(
        show = showDialog,
        sheetState = sheetState,
        title = title,
        dragHandleContainerTestTag = headerConfig?.containerTestTag,
        leftButton = leftButton,
        rightButton = rightButton,
        onDismiss = { raiseEvent(ModuleViewEvents.CloseBottomSheet) },
    ) {
        // Every BottomSheetContent type has a branch, and the scaffold ones are also listed here
        // while show stays false for them.
        when (state.bottomSheetContent) {
            is BottomSheetContent.MapSettingsContent -> {
                // Map settings hands basemap selection, 3D layer visibility and basemap cache size
                // and clearing straight to the MapViewModel.
                MapSettingsContent(
                    onRequestDismiss = {
                        ScreenBottomSheetDismissSheet(scope = scope, raiseEvent = raiseEvent, mapViewModel = mapViewModel, sheetState = sheetState)
                    },
                    onUpdateBasemapSelection = { selectedItemId ->
                        mapViewModel.updateBasemapSelection(selectedItemId)
                    },
                    onUpdate3DLayerVisibility = { layerId, isVisible ->
                        mapViewModel.update3DFeatureLayerVisibility(layerId, isVisible)
                    },
                    baseMapListItems = baseMapListItems,
                    getCurrentVisibleLayers = { mapViewModel.getCurrentFeatureLayersState() },
                    onClearBasemapCache = { maxAgeHours ->
                        mapViewModel.clearBasemapCache(maxAgeHours)
                    },
                    onGetBasemapCacheSize = {
                        mapViewModel.getBasemapCacheSizeKB()
                    },

                )
            }
            is BottomSheetContent.QueriesListContent -> {
                // Item configs come from the map view model's query configurations matched by
                // title; an unknown title yields a default QueryListItemUiConfig, and isDetailView
                // is true only for the DetailView view type.
                QueriesListContent(
                    showReset = state.bottomSheetContent.showReset,
                    queriesListItems = queriesListItems,
                    resetTrigger = queriesListResetTrigger,
                    onQueryClick = { title ->
                        val queryConfig = mapViewModel.uiState.value.queryConfigurations?.queries?.find { it.querySkeleton.title == title }
                        val isSelectionListView = queryConfig?.querySkeleton?.viewType == QuerySkeletonViewTypeApiModel.SelectionListView &&
                            queryConfig.querySkeleton.groupByField != null

                        if (isSelectionListView) {
                            // Grouped path, taken only when the matched query is a
                            // SelectionListView and has a groupByField; a SelectionListView
                            // without groupByField, or a title with no match, goes to the details
                            // path below.
                            scope.launch {
                                // The map event is raised before the sheet is dismissed so the map
                                // side knows the selected query before the grouped list content
                                // opens.
                                raiseMapEvent(MapEvent.GroupedQueryClicked(title))
                                ScreenBottomSheetDismissSheet(scope = scope, raiseEvent = raiseEvent, mapViewModel = mapViewModel, sheetState = sheetState)
                                raiseEvent(ModuleViewEvents.OpenGroupedQueriesListContent)
                            }
                        } else {
                            // Details path: the query is raised as an Action with a null group
                            // key, then the sheet closes and navigation goes to "Details".
                            scope.launch {
                                raiseMapEvent(MapEvent.QueryClicked(Action(title, null)))
                                ScreenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                                onNavigate("Details")
                            }
                        }
                    },
                    getItemConfig = { title ->
                        val queryConfig = mapViewModel.uiState.value.queryConfigurations?.queries?.find { it.querySkeleton.title == title }
                        queryConfig?.let { config ->
                            QueryListItemUiConfig(
                                primaryTextTemplate = config.querySkeleton.primaryTextTemplate,
                                secondaryTextTemplate = config.querySkeleton.secondaryTextTemplate,
                                leadingIcon = config.querySkeleton.resolvedLeadingIcon,
                                leadingIconTint = config.querySkeleton.resolvedLeadingIconTint,
                                isDetailView = config.querySkeleton.viewType == QuerySkeletonViewTypeApiModel.DetailView,
                            )
                        } ?: QueryListItemUiConfig()
                    },
                )
            }
            is BottomSheetContent.GroupedQueriesListContent -> {
                // Same order as the plain details path, but the Action carries the clicked group
                // key so the map can tell which group's item was chosen.
                GroupedQueriesListContent(
                    mapViewModel = mapViewModel,
                    resetTrigger = groupedQueriesListResetTrigger,
                    onQueryClick = { title, groupKey ->
                        scope.launch {
                            raiseMapEvent(MapEvent.QueryClicked(Action(title, groupKey)))
                            ScreenBottomSheetDismissSheet(scope, raiseEvent, mapViewModel, sheetState)
                            onNavigate("Details")
                        }
                    },
                    getItemConfig = { title ->
                        val queryConfig = mapViewModel.uiState.value.queryConfigurations?.queries?.find { it.querySkeleton.title == title }
                        queryConfig?.let { config ->
                            QueryListItemUiConfig(
                                primaryTextTemplate = config.querySkeleton.primaryTextTemplate,
                                secondaryTextTemplate = config.querySkeleton.secondaryTextTemplate,
                                leadingIcon = config.querySkeleton.resolvedLeadingIcon,
                                leadingIconTint = config.querySkeleton.resolvedLeadingIconTint,
                                isDetailView = config.querySkeleton.viewType == QuerySkeletonViewTypeApiModel.DetailView,
                            )
                        } ?: QueryListItemUiConfig()
                    },
                )
            }
            is BottomSheetContent.StandardBottomSheetContent -> {
                // Standard and suggested-item content read all their data from the two view models
                // passed in.
                StandardBottomSheetContent(moduleViewModel = moduleViewModel, mapViewModel = mapViewModel)
            }
            is BottomSheetContent.SuggestedItemBottomSheetContent -> {
                SuggestedItemBottomSheetContent(moduleViewModel = moduleViewModel, mapViewModel = mapViewModel)
            }
            is BottomSheetContent.InfoPanelContent -> {
                // Before the info panel is drawn, the selected feature's location is looked up and
                // pushed into the module's location provider, only when the lookup succeeds; this
                // runs on every recomposition of this branch.
                GeopackageManager.getLocationForFeature(mapViewModel.state.value.selectedFeatureId).onSuccess {
                    moduleViewModel.locationProvider.setLocation(it)
                }
                InfoPanelBottomSheetContent(mapViewModel = mapViewModel, moduleViewModel = moduleViewModel)
            }
            is BottomSheetContent.QueryConfigInfoContent -> {
                QueryConfigInfoContent(mapViewModel = mapViewModel, moduleViewModel = moduleViewModel)
            }
            is BottomSheetContent.GroupedQueryConfigInfoContent -> {
                GroupedQueryConfigInfoContent(
                    mapViewModel = mapViewModel,
                    moduleViewModel = moduleViewModel,
                )
            }
            is BottomSheetContent.DirectionsContent -> {
                // Directions need a map item; while moduleViewModel.mapItem is null this branch
                // draws nothing.
                moduleViewModel.mapItem?.let {
                    DirectionsBottomSheetContent(
                        mapViewModel = mapViewModel,
                        moduleViewModel = moduleViewModel,
                        mapItem = it,
                    )
                }
            }
            is BottomSheetContent.None -> {
                // Gives the None branch a zero-height, full-width body.
                Spacer(modifier = Modifier.height(0.dp).fillMaxWidth())
            }
            is BottomSheetContent.DocumentsContent -> {
                DocumentsContent(
                    state = documentsUiState,
                    onNavigate = onNavigate,
                )
            }
            is BottomSheetContent.SortByContent -> {
                // Sort-by receives the content object itself along with the default and editable
                // sort and filter lists, and listens on its own reset trigger for the header's
                // left button.
                SortByFilterContent(
                    content = state.bottomSheetContent,
                    moduleViewModel = moduleViewModel,
                    defaultSortOptionsUiState = defaultSortOptionsUiState,
                    editableSortOptionsUiState = editableSortOptionsUiState,
                    defaultFilterOptionsUiState = defaultFilterOptionsUiState,
                    editableFilterOptionsUiState = editableFilterOptionsUiState,
                    resetTrigger = sortByFilterResetTrigger,
                )
            }
            is BottomSheetContent.FilterBottomSheetContent -> {
                // The filter sheet takes the current platform context from the composition, as
                // does the all-filters content below.
                FilterContent(
                    moduleViewModel = moduleViewModel,
                    context = LocalContext.current,
                    defaultSortOptionsUiState = defaultSortOptionsUiState,
                    editableSortOptionsUiState = editableSortOptionsUiState,
                    defaultFilterOptionsUiState = defaultFilterOptionsUiState,
                    editableFilterOptionsUiState = editableFilterOptionsUiState,
                    mapViewModel = mapViewModel,
                )
            }
            is BottomSheetContent.AllFiltersContent -> {
                // All-filters content listens on allFiltersResetTrigger, which the header's left
                // button fires while this content is shown.
                FilterBottomMainContent(
                    moduleViewModel = moduleViewModel,
                    defaultSortOptionsUiState = defaultSortOptionsUiState,
                    editableSortOptionsUiState = editableSortOptionsUiState,
                    defaultFilterOptionsUiState = defaultFilterOptionsUiState,
                    editableFilterOptionsUiState = editableFilterOptionsUiState,
                    mapViewModel = mapViewModel,
                    resetTrigger = allFiltersResetTrigger,
                    context = LocalContext.current,
                )
            }
        }
    }

    // Keyed on the content, so the flag returns to false whenever the content changes and scaffold
    // content waits for the effect below to finish again.
    var isBottomSheetReady by remember(state.bottomSheetContent) { mutableStateOf(false) }
    // Nothing is shown, peeked or drawn for None.
    if (state.bottomSheetContent != BottomSheetContent.None) {
        // Keyed on the content, so a new content value cancels any unfinished run and starts a
        // fresh one.
        LaunchedEffect(state.bottomSheetContent) {
            // show() suspends until the modal sheet has animated in, so the scaffold steps run
            // after it.
            if (sheetState.currentValue == SheetValue.Hidden) sheetState.show()
            // Only a hidden scaffold sheet is reset: the peek height becomes 350.dp before
            // partialExpand, so the peek opens at that height; an already visible scaffold sheet
            // keeps its current height and position.
            if (bottomSheetScaffoldState.bottomSheetState.currentValue == SheetValue.Hidden) {
                peekHeight.value = 350.dp
                bottomSheetScaffoldState.bottomSheetState.partialExpand()
            }
            // Set last, after both sheets have been shown or peeked, so scaffold content never
            // appears on a sheet that is still hidden.
            isBottomSheetReady = true
        }
        if (isBottomSheetReady) {
            // Non-scaffold content is already in the dialog, so only scaffold content is drawn
            // here.
            val isScaffold = state.bottomSheetContent.isScaffold()
            if (isScaffold) {
                // Closing notifies both view models: the module clears its sheet state and the map
                // is told which content was closed.
                val onClose = {
                    moduleViewModel.raiseEvent(ModuleViewEvents.CloseBottomSheet)
                    mapViewModel.onBottomSheetClose(state.bottomSheetContent)
                }
                // Runs in the caller's bottomSheetScope, and the view models are notified only
                // after the hide animation has finished.
                val closeSheet: () -> Unit = {
                    bottomSheetScope.launch {
                        bottomSheetScaffoldState.bottomSheetState.hide()
                        onClose()
                    }
                }
                // Scaffold content gets the scaffold state, the peek height and the navigator so
                // it can resize, move and navigate the sheet itself.
                BottomSheetScaffoldContent(
                    bottomSheetContent = state.bottomSheetContent,
                    closeSheet = closeSheet,
                    bottomSheetScaffoldState = bottomSheetScaffoldState,
                    bottomSheetScope = bottomSheetScope,
                    mapViewModel = mapViewModel,
                    peekHeight = peekHeight,
                    moduleViewModel = moduleViewModel,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    bottomSheetNavigator = bottomSheetNavigator,
                    raiseMapEvent = raiseMapEvent,
                )
            }
        }
    }
}
