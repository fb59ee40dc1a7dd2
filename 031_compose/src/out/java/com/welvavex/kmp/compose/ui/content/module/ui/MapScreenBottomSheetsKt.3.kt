/*
 * Composable pieces and small state helpers for the offline map areas sheet and the web maps
 * sheet. Callers create the MutableState and State holders and pass them in. Writes through those
 * holders therefore recompose every composable that reads them. List contents are emitted lazily
 * through LazyColumn and LazyListScope.items.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.CustomDragHandle
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Stores the given flag in the shared holder, so every composable reading
 * showDeleteOfflineMapCacheDialogAlert recomposes with the new true or false value.
 */
internal fun OfflineMapAreasBottomSheetContentLambda6(
    showDeleteOfflineMapCacheDialogAlert: MutableState<Boolean>,
    it: Boolean,
): Unit { showDeleteOfflineMapCacheDialogAlert.value = it }

@Composable
private fun ColumnScope.OfflineMapAreasBottomSheetContentLambda9(
    offlineMapAreasList: State<List<OfflineMapAreaListItem>>,
    selectedOfflineMapArea: OfflineMapAreaListItem,
    mapViewModel: MapViewModel,
): Unit {
    // The list fills the available space with 16dp padding on all sides and 8dp gaps between
    // items. The test tag lets UI tests locate the container. Item emission is delegated with the
    // same three arguments.
    LazyColumn(
        modifier = Modifier.kmpTestTag("OfflineMapAreasContentContainer").fillMaxSize().background(color = ModusTheme.colors.background).padding(all = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = { OfflineMapAreasBottomSheetContentLambda9_0_0(offlineMapAreasList, selectedOfflineMapArea, mapViewModel) }
    )
}

@Composable
private fun OfflineMapAreasBottomSheetContentLambda10(onHideBottomSheet: () -> Unit): Unit {
    // Header column on the surface colour, with the drag handle stacked above the titled row and
    // both centred horizontally.
    Column(modifier = Modifier.fillMaxWidth().background(color = ModusTheme.colors.surface), horizontalAlignment = Alignment.CenterHorizontally) {
        CustomDragHandle()
        DragHandleWithTitleAndClose(
            title = text(SharedRes.strings.offline_map_areas),
            showBackArrow = true,
            onBackPressed = { onHideBottomSheet() }
        )
    }
}

@Composable
private fun OfflineMapAreasBottomSheetContentLambda12(showDeleteOfflineMapCacheDialogAlert: MutableState<Boolean>, selectedOfflineMapArea: OfflineMapAreaListItem, mapViewModel: MapViewModel): Unit {
    // Surface supplies the background and content colour for the inner content.
    Surface {
        OfflineMapAreasBottomSheetContentLambda12_0(showDeleteOfflineMapCacheDialogAlert, selectedOfflineMapArea, mapViewModel)
    }
}

// Re-runs the sheet content when its scope is recomposed.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OfflineMapAreasBottomSheetContentLambda13(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit,
): Unit { OfflineMapAreasBottomSheetContent(mapViewModel, scaffoldState, peekHeight, onHideBottomSheet) }

private fun WebMapsBottomSheetContent__jt2gSsLambda7_0_0(
    lazyListScope: LazyListScope,
    webmapconfiglist: List<WebMapUIModelOrFilter>,
    webMapsBottomSheetViewModel: WebMapsBottomSheetViewModel,
    offlineMapAreaList: List<OfflineMapAreaListItem>,
    onHideBottomSheet: () -> Unit,
    selectedWebMap: MutableState<String?>,
): Unit {
    // Emits one item per entry, so an empty list shows nothing. Every item gets the same
    // offlineMapAreaList, hide callback and selectedWebMap, so a selection written by one item is
    // seen by all.
    lazyListScope.items(webmapconfiglist) { webMap ->
        WebMapsBottomSheetItem(webMap, webMapsBottomSheetViewModel, offlineMapAreaList, onHideBottomSheet, selectedWebMap)
    }
}

/**
 * Reading value inside composition subscribes the caller to uiState changes.
 */
private fun WebMapsBottomSheetContent__jt2gSsLambda1(uiState: State<WebMapsBottomSheetUiState>): WebMapsBottomSheetUiState { return uiState.value }

/**
 * Returns the current selection, or null when nothing is selected.
 */
internal fun WebMapsBottomSheetContent__jt2gSsLambda3(selectedWebMap: MutableState<String?>): String? { return selectedWebMap.value }

/**
 * Only accepts a non-null String, so this setter can change the selection but never clear it back
 * to null.
 */
private fun WebMapsBottomSheetContent__jt2gSsLambda4(selectedWebMap: MutableState<String?>, it: String): Unit { selectedWebMap.value = it }
