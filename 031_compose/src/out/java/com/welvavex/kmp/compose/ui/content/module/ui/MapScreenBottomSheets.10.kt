/*
 * Builds the map screen's bottom sheets: a scaffold sheet for picking a base map, and a lazy-list
 * extension that draws offline map area rows. Both read state from MapViewModel and send user taps
 * back to it as view model calls. The sheet's header and close button sit in the drag handle slot,
 * and its list sits in the sheet content slot.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.BaseMapSelectionBottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.CustomDragHandle
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * The caller owns scaffoldState and peekHeight, so it decides when the sheet opens. The close
 * button only invokes onHideBottomSheet and leaves the hiding to the caller. The scaffold's main
 * body is an empty lambda, so only the sheet itself draws anything.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BaseMapSelectionBottomSheet(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit,
) {
    // The sheet content recomposes whenever baseMapDisplayItemsFlow or selectedBaseMap emits.
    // remember(mapViewModel) keeps both click lambdas the same object across recompositions and
    // rebuilds them only when a different view model is passed. The base map click hands
    // selectBaseMap the option's value, not the option itself.
    BottomSheetScaffold(
        scaffoldState = scaffoldState,
        sheetPeekHeight = peekHeight,
        sheetDragHandle = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ModusTheme.colors.surface),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Drag handle bar
                CustomDragHandle()

                // The column behind this header uses the surface colour, so the header matches the
                // sheet body. The title comes from shared string resources, and the close button
                // is always shown.
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.base_maps),
                    showCloseButton = true,
                    onCloseClick = onHideBottomSheet
                )
            }
        },
        sheetContent = {
            // Collect base map states
            val baseMapDisplayItems by mapViewModel.baseMapDisplayItemsFlow.collectAsState()
            val selectedBaseMapId by mapViewModel.selectedBaseMap.collectAsState()
            // Read once from the current UI state, not collected
            val portalAndDefaultBaseMaps = mapViewModel.uiState.value.portalAndDefaultBaseMaps

            BaseMapSelectionBottomSheetContent(
                baseMapOptions = portalAndDefaultBaseMaps,
                baseMapDisplayItems = baseMapDisplayItems,
                halfExpand = mapViewModel.halfExpand,
                selectedBaseMapId = selectedBaseMapId,
                onBaseMapClick = remember(mapViewModel) {
                    { baseMap -> mapViewModel.selectBaseMap(baseMap.value) }
                },
                onOfflineAreaDelete = remember(mapViewModel) {
                    { areaId -> mapViewModel.deleteOfflineArea(areaId) }
                }
            )
        }
    ) {}
}

/**
 * Lists the offline map areas; a missing list is shown as empty
 */
private fun LazyListScope.OfflineMapAreasBottomSheetContent(
    offlineMapAreasList: State<List<OfflineMapAreaListItem>?>,
    selectedOfflineMapArea: OfflineMapAreaListItem?,
    mapViewModel: MapViewModel
) {
    // A row counts as selected when its id equals the selected area's id. For example, with rows
    // 3, 7 and 9 and a selected id of 7, only the middle row is highlighted. A null selection
    // highlights no row. No item key is given, so rows are identified by position. Each callback
    // passes only the area's id to the view model.
    items(
        items = offlineMapAreasList.value ?: emptyList(),
        itemContent = { areaItem ->
            OfflineMapAreaItem(
                areaItem = areaItem,
                isSelected = selectedOfflineMapArea?.id == areaItem.id,
                onClick = { mapViewModel.checkOfflineMapAreaSelection(areaItem.id) },
                onDownloadClick = { mapViewModel.downloadOfflineMapArea(areaItem.id) },
                onDeleteClick = { mapViewModel.deleteOfflineMapArea(areaItem.id) }
            )
        }
    )
}
