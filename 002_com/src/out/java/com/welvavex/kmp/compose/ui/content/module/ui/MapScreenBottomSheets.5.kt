package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.BaseMapSelectionBottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.CustomDragHandle
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// The base map selection bottom sheet: a scaffold whose sheet shows the base map
// choices for the map view model, with a drag handle and title.
@Composable
fun BaseMapSelectionBottomSheet(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit
) {
    // This runs on every composition and recomposition, so it can log more than once for a single
    // sheet opening.
    info("BaseMapSelectionBottomSheet called -- ${mapViewModel.bottomSheetContent.value}")
    // The main content is empty, so this scaffold is used only for its sheet, which peeks at
    // peekHeight when collapsed. Inside the sheet, uiState.value is cast to CommonMapUiState, so
    // composing the sheet while it holds any other type throws ClassCastException. The callbacks
    // are remembered per mapViewModel so the same lambda instances survive recomposition.
    BottomSheetScaffold(
        scaffoldState = scaffoldState,
        modifier = Modifier.fillMaxWidth(),
        sheetContent = {
            val baseMapDisplayItems by mapViewModel.baseMapDisplayItemsFlow.collectAsState()
            val mapUiState = mapViewModel.uiState.value as CommonMapUiState
            BaseMapSelectionBottomSheetContent(
                baseMapsList = mapUiState.portalAndDefaultBaseMaps,
                baseMapDisplayItemsList = baseMapDisplayItems,
                isConnected = mapViewModel.connectivityUtil.isConnected().value,
                isHalfExpanded = mapViewModel.halfExpand,
                onItemSelect = remember(mapViewModel) { { baseMap -> mapViewModel.onBaseMapItemSelected(baseMap = baseMap) } },
                onDoneButtonClicked = remember(mapViewModel) { { mapViewModel.onBaseMapItemApplied() } },
            )
        },
        sheetDragHandle = {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
                modifier = Modifier.fillMaxWidth().background(color = ModusTheme.colors.surface),
            ) {
                // The handle comes first so it sits above the title row at the top of the column.
                // Closing is left to the caller through onHideBottomSheet.
                CustomDragHandle()

                // Add Title and Close button
                DragHandleWithTitleAndClose(
                    title = SharedRes.strings.base_maps.text(),
                    showSearchBar = true,
                    onCancelTap = onHideBottomSheet
                )
            }
        },
        sheetPeekHeight = peekHeight,
        content = {},
    )
}
