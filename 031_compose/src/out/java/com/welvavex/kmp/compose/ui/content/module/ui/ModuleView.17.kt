/*
 * Private helpers for the module screen's bottom sheet. Some read the current value out of a
 * Compose State holder, some adapt a single argument into a map event or a view-model call, and
 * the composables forward a long fixed parameter list unchanged to the next composable. For the
 * sheet body, the path runs from screenBottomSheetLambda51 through ScreenBottomSheetSheetContent
 * and into ScreenBottomSheetSheetContentLambda43. screenBottomSheetLambda56 and
 * bottomSheetScaffoldContentLambda7 hand their arguments straight to ScreenBottomSheet and
 * BottomSheetScaffoldContent. Nothing here keeps state of its own. The MutableSharedFlow reset
 * triggers and the MutableState peekHeight are passed as object references, so caller and callee
 * share the same instances.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.kmp.compose.CustomKeyboardDismissHandler
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.SavedQueryAssetItemListViewState
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import moe.tlaster.precompose.navigation.Navigator

/**
 * Wraps the given FeatureTypeData in MapEvent.SelectFeaturesType and passes it to raiseMapEvent,
 * returning what that call returns, which its type fixes as Unit. With raiseMapEvent bound first,
 * this fits anywhere a (FeatureTypeData) -> Unit callback is expected. No check is made on the
 * item, so every value is forwarded as received.
 */
private fun bottomSheetScaffoldContentLambda1_0(raiseMapEvent: (MapEvent) -> Unit,
        it: FeatureTypeData) = raiseMapEvent(MapEvent.SelectFeaturesType(it))

/**
 * Passes the string unchanged to mapViewModel.onCreateActivityTrackAnalytics and returns that
 * call's result. Nothing is trimmed or validated here, so an empty string reaches the view model
 * as it is.
 */
private fun bottomSheetScaffoldContentLambda3_0(mapViewModel: MapViewModel,
        it: String) = mapViewModel.onCreateActivityTrackAnalytics(it)

/**
 * Returns the flag's current value at the moment of the call. Inside composition, reading
 * State.value records a dependency, so a later change to showActionButtonsState makes the reading
 * scope run again.
 */
private fun bottomSheetScaffoldContentLambda0(showActionButtonsState: State<Boolean>): Boolean =
showActionButtonsState.value

/**
 * Gives the AssetItemListViewState held right now. The returned object is what the State held at
 * call time, and a later update is only seen by calling this again.
 */
private fun bottomSheetScaffoldContentLambda4(assetItemListViewStateState: State<AssetItemListViewState>):
AssetItemListViewState = assetItemListViewStateState.value

/**
 * Same read pattern as the asset list reader, applied to the saved-query list state. The read
 * happens when this is called, not when the State holder was captured.
 */
private fun bottomSheetScaffoldContentLambda5(savedQueryAssetListUiStateState: State<SavedQueryAssetItemListViewState>):
SavedQueryAssetItemListViewState = savedQueryAssetListUiStateState.value

/**
 * Returns the currently selected QueryState from its holder. When called during composition, a new
 * selection makes the reading scope recompose and pick up the new value.
 */
private fun bottomSheetScaffoldContentLambda6(selectedQueryUiStateState: State<QueryState>): QueryState =
selectedQueryUiStateState.value

/**
 * Takes twenty parameters and passes every one, by name and unchanged, to
 * ScreenBottomSheetSheetContentLambda43, placing that whole call inside
 * CustomKeyboardDismissHandler. Adding or removing a parameter on the inner composable means
 * changing this list and the matching list in screenBottomSheetLambda51 as well. The reset
 * triggers go through as the same MutableSharedFlow instances the caller holds, not copies.
 */
@Composable
private fun ScreenBottomSheetSheetContent(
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
    queriesListResetTrigger: MutableSharedFlow<Unit>,
    groupedQueriesListResetTrigger: MutableSharedFlow<Unit>,
    defaultSortOptionsUiState: List<SortOptionsListState>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    sortByFilterResetTrigger: MutableSharedFlow<Unit>,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    allFiltersResetTrigger: MutableSharedFlow<Unit>,
    onNavigate: (String) -> Unit,
) {
    // All of the sheet's content is composed inside this trailing lambda. Moving the inner call
    // outside it would leave the sheet body outside CustomKeyboardDismissHandler.
    CustomKeyboardDismissHandler {
        // Named arguments guard against swaps that would still compile. defaultSortOptionsUiState
        // and editableSortOptionsUiState share one type, as do the two filter lists, and four
        // parameters are MutableSharedFlow<Unit>. Passed by position, default and editable lists,
        // or two reset triggers, could trade places without any compile error.
        ScreenBottomSheetSheetContentLambda43(
            state = state, scope = scope, sheetState = sheetState,
            raiseEvent = raiseEvent, mapViewModel = mapViewModel,
            onNavigateForResult = onNavigateForResult,
            moduleViewModel = moduleViewModel, documentsUiState = documentsUiState,
            baseMapListItems = baseMapListItems, raiseMapEvent = raiseMapEvent,
            queriesListItems = queriesListItems,
            queriesListResetTrigger = queriesListResetTrigger,
            groupedQueriesListResetTrigger = groupedQueriesListResetTrigger,
            defaultSortOptionsUiState = defaultSortOptionsUiState,
            editableSortOptionsUiState = editableSortOptionsUiState,
            sortByFilterResetTrigger = sortByFilterResetTrigger,
            defaultFilterOptionsUiState = defaultFilterOptionsUiState,
            editableFilterOptionsUiState = editableFilterOptionsUiState,
            allFiltersResetTrigger = allFiltersResetTrigger,
            onNavigate = onNavigate,
        )
    }
}

// Content shown for each visibility value; the flag itself is not used.
@Composable
private fun screenBottomSheetLambda51(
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
    queriesListResetTrigger: MutableSharedFlow<Unit>,
    groupedQueriesListResetTrigger: MutableSharedFlow<Unit>,
    defaultSortOptionsUiState: List<SortOptionsListState>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    sortByFilterResetTrigger: MutableSharedFlow<Unit>,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    allFiltersResetTrigger: MutableSharedFlow<Unit>,
    onNavigate: (String) -> Unit,
    it: Boolean,
) =
    ScreenBottomSheetSheetContent(
        state = state, scope = scope, sheetState = sheetState,
        raiseEvent = raiseEvent, mapViewModel = mapViewModel,
        onNavigateForResult = onNavigateForResult,
        moduleViewModel = moduleViewModel, documentsUiState = documentsUiState,
        baseMapListItems = baseMapListItems, raiseMapEvent = raiseMapEvent,
        queriesListItems = queriesListItems,
        queriesListResetTrigger = queriesListResetTrigger,
        groupedQueriesListResetTrigger = groupedQueriesListResetTrigger,
        defaultSortOptionsUiState = defaultSortOptionsUiState,
        editableSortOptionsUiState = editableSortOptionsUiState,
        sortByFilterResetTrigger = sortByFilterResetTrigger,
        defaultFilterOptionsUiState = defaultFilterOptionsUiState,
        editableFilterOptionsUiState = editableFilterOptionsUiState,
        allFiltersResetTrigger = allFiltersResetTrigger,
        onNavigate = onNavigate,
    )

// Re-runs ScreenBottomSheet with the same arguments on recomposition.
@Composable
private fun screenBottomSheetLambda56(
    state: ModuleViewState,
    documentsUiState: DocumentsState,
    baseMapListItems: PersistentList<BasemapListItem>,
    queriesListItems: List<QueryState>,
    defaultSortOptionsUiState: List<SortOptionsListState>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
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
) =
    ScreenBottomSheet(
        state = state, documentsUiState = documentsUiState,
        baseMapListItems = baseMapListItems, queriesListItems = queriesListItems,
        defaultSortOptionsUiState = defaultSortOptionsUiState,
        editableSortOptionsUiState = editableSortOptionsUiState,
        defaultFilterOptionsUiState = defaultFilterOptionsUiState,
        editableFilterOptionsUiState = editableFilterOptionsUiState,
        mapViewModel = mapViewModel, moduleViewModel = moduleViewModel,
        bottomSheetScaffoldState = bottomSheetScaffoldState,
        bottomSheetScope = bottomSheetScope, peekHeight = peekHeight,
        bottomSheetNavigator = bottomSheetNavigator, onNavigate = onNavigate,
        onNavigateForResult = onNavigateForResult, raiseMapEvent = raiseMapEvent,
        raiseEvent = raiseEvent,
    )

// Re-runs BottomSheetScaffoldContent with the same arguments on recomposition.
@Composable
private fun bottomSheetScaffoldContentLambda7(
    sheetContent: BottomSheetContent,
    closeSheet: () -> Unit,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    mapViewModel: MapViewModel,
    peekHeight: MutableState<Dp>,
    moduleViewModel: ModuleViewModel,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    bottomSheetNavigator: Navigator,
    raiseMapEvent: (MapEvent) -> Unit,
) =
    BottomSheetScaffoldContent(
        sheetContent = sheetContent, closeSheet = closeSheet,
        bottomSheetScaffoldState = bottomSheetScaffoldState,
        bottomSheetScope = bottomSheetScope, mapViewModel = mapViewModel,
        peekHeight = peekHeight, moduleViewModel = moduleViewModel,
        onNavigate = onNavigate, onNavigateForResult = onNavigateForResult,
        bottomSheetNavigator = bottomSheetNavigator, raiseMapEvent = raiseMapEvent,
    )
