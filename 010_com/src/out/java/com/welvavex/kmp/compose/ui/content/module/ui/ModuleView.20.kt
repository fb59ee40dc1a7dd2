package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.kmp.compose.CustomKeyboardDismissHandler
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material3.SheetState

// This part of the file holds the bottom-sheet composables: the sheet content wrapper,
// the body, the drag handle, the window insets and a helper reading the action-button state.
// Members used here and declared in other parts:
//   @Composable private fun GetDragHandleForBottomSheetContent(bottomSheetContent: BottomSheetContent, onClose: () -> Unit)
//   ScreenBottomSheet, ScreenBottomSheetSheetContentInternal
@OptIn(ExperimentalMaterial3Api::class)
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
    defaultSortOptionsUiState: List<SortOptionsListState>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    onNavigate: (String) -> Unit,
) {
    // Every entry point, both the body and the modal content, reaches the internal content through
    // this wrapper. So the keyboard-dismiss handling applies to each of them, and removing it here
    // drops it everywhere.
    CustomKeyboardDismissHandler {
        ScreenBottomSheetSheetContentInternal(
            state = state,
            scope = scope,
            sheetState = sheetState,
            raiseEvent = raiseEvent,
            mapViewModel = mapViewModel,
            onNavigateForResult = onNavigateForResult,
            moduleViewModel = moduleViewModel,
            documentsUiState = documentsUiState,
            baseMapListItems = baseMapListItems,
            raiseMapEvent = raiseMapEvent,
            queriesListItems = queriesListItems,
            defaultSortOptionsUiState = defaultSortOptionsUiState,
            editableSortOptionsUiState = editableSortOptionsUiState,
            defaultFilterOptionsUiState = defaultFilterOptionsUiState,
            editableFilterOptionsUiState = editableFilterOptionsUiState,
            onNavigate = onNavigate,
        )
    }
}

/**
 * Adds no layout of its own and forwards every argument unchanged. It differs from the modal
 * content only in having no sizing Box.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScreenBottomSheetBody(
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
    defaultSortOptionsUiState: List<SortOptionsListState>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    onNavigate: (String) -> Unit,
) {
    ScreenBottomSheetSheetContent(
        state = state,
        scope = scope,
        sheetState = sheetState,
        raiseEvent = raiseEvent,
        mapViewModel = mapViewModel,
        onNavigateForResult = onNavigateForResult,
        moduleViewModel = moduleViewModel,
        documentsUiState = documentsUiState,
        baseMapListItems = baseMapListItems,
        raiseMapEvent = raiseMapEvent,
        queriesListItems = queriesListItems,
        defaultSortOptionsUiState = defaultSortOptionsUiState,
        editableSortOptionsUiState = editableSortOptionsUiState,
        defaultFilterOptionsUiState = defaultFilterOptionsUiState,
        editableFilterOptionsUiState = editableFilterOptionsUiState,
        onNavigate = onNavigate,
    )
}

@Composable
private fun ScreenBottomSheetDragHandle(
    state: ModuleViewState,
    raiseEvent: (ModuleViewEvents) -> Unit,
) {
    val bottomSheetContent = state.bottomSheetContent
    // Keyed on raiseEvent, so recompositions reuse the same onClose lambda while the handler is
    // unchanged. A new raiseEvent builds a new lambda that closes over it; without the key the old
    // handler would stay captured.
    val onClose = remember(raiseEvent) { { raiseEvent(ModuleViewEvents.CloseBottomSheet) } }
    GetDragHandleForBottomSheetContent(bottomSheetContent, onClose)
}

/**
 * Reads the composition local's current value, which comes from the nearest provider above the
 * call site.
 */
@Composable
private fun ScreenBottomSheetInsets(): WindowInsets = modalBottomSheetWindowInsetsHack.current

/**
 * Column-scope extension, so it can only be called inside a Column's content. It picks the Box
 * sizing from sheetNotFullScreen and passes every other argument through unchanged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.ScreenBottomSheetModalContent(
    sheetNotFullScreen: Boolean,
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
    defaultSortOptionsUiState: List<SortOptionsListState>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    onNavigate: (String) -> Unit,
) {
    Box(
        modifier = if (sheetNotFullScreen) {
            Modifier
        } else {
            // Full screen: the Box takes all the space the enclosing column allows, so short
            // content still fills the expanded sheet.
            Modifier.fillMaxSize()
        },
    ) {
        ScreenBottomSheetSheetContent(
            state = state,
            scope = scope,
            sheetState = sheetState,
            raiseEvent = raiseEvent,
            mapViewModel = mapViewModel,
            onNavigateForResult = onNavigateForResult,
            moduleViewModel = moduleViewModel,
            documentsUiState = documentsUiState,
            baseMapListItems = baseMapListItems,
            raiseMapEvent = raiseMapEvent,
            queriesListItems = queriesListItems,
            defaultSortOptionsUiState = defaultSortOptionsUiState,
            editableSortOptionsUiState = editableSortOptionsUiState,
            defaultFilterOptionsUiState = defaultFilterOptionsUiState,
            editableFilterOptionsUiState = editableFilterOptionsUiState,
            onNavigate = onNavigate,
        )
    }
}

/**
 * Reads State.value at the point of the call. When that happens during composition, a change to
 * the state recomposes the calling scope.
 */
private fun BottomSheetScaffoldShowActionButtons(showActionButtons: State<Boolean>): Boolean = showActionButtons.value
