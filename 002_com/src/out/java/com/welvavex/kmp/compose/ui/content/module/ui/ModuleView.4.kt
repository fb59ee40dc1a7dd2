/*
 * Adds a keyboard-dismiss layer around the module screen's bottom sheet content. The private
 * composable is visible only inside this file, adds no logic of its own, and hands all eighteen
 * parameters unchanged to ScreenBottomSheetSheetContentInternal. The two MutableState holders are
 * passed as the same objects, so writes made inside the sheet are seen by the caller and recompose
 * its readers.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.kmp.compose.CustomKeyboardDismissHandler
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope

// Bottom sheet content wrapped so that the keyboard is dismissed by the default handler.
@Composable
private fun ScreenBottomSheetSheetContent(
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
    defaultSortOptionsUiState: List<SortOptionsListState>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    onNavigate: (String) -> Unit,
    selectedWebMapTitle: MutableState<String>,
    showOfflineMapArea: MutableState<Boolean>
) {
    // The inner content is given as this handler's trailing lambda, so it is composed inside
    // whatever the handler sets up, not beside it.
    CustomKeyboardDismissHandler {
        // Arguments are positional and must follow the callee's parameter order. The default and
        // editable sort lists share one type, as do the two filter lists, so swapping either pair
        // would still compile but would silently exchange the data.
        ScreenBottomSheetSheetContentInternal(
            state,
            scope,
            sheetState,
            raiseEvent,
            mapViewModel,
            onNavigateForResult,
            documentsUiState,
            baseMapListItems,
            raiseMapEvent,
            queriesListItems,
            moduleViewModel,
            defaultSortOptionsUiState,
            editableSortOptionsUiState,
            defaultFilterOptionsUiState,
            editableFilterOptionsUiState,
            onNavigate,
            selectedWebMapTitle,
            showOfflineMapArea
        )
    }
}
