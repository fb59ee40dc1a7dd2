package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.CustomDragHandle
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.collectLatest

/**
 * Bottom sheet listing the offline map areas of the selected web map, with a dialog for deleting
 * an area's cached map.
 */
@Composable
fun OfflineMapAreasBottomSheetContent(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit
) {

    // data
    val allOfflineMapAreasList by mapViewModel.uiState.value.offlineMapAreaListState.collectAsState()
    val mapUiState by mapViewModel.uiState.collectAsState()

    // filter on select web map
    val selectedWebMapUiState by mapUiState.selectedWebMapUiState.collectAsState()
    val userSelectedWebMap = selectedWebMapUiState?.selectedWebMapId
    // A null or blank web map id gives an empty list, not every area. If the full list is still
    // null, the filter result is null too.
    val offlineMapAreasList by derivedStateOf {
        if (userSelectedWebMap.isNullOrBlank()) {
            emptyList<OfflineMapAreaListItem>()
        } else {
            allOfflineMapAreasList?.filter { it.webMapId == userSelectedWebMap }
        }
    }

    val selectedOfflineMapArea = mapViewModel.uiState.collectAsState().value.selectedOfflineMapAreaItem

    // rememberSaveable keeps the open dialog across configuration changes.
    val showDeleteOfflineMapCacheDialogAlert = rememberSaveable { mutableStateOf(false) }

    // The Unit key runs this once when the content enters composition, so recomposing does not
    // expand the sheet again.
    LaunchedEffect(Unit) {
        scaffoldState.bottomSheetState.expand()
    }

    // alert collector
    LaunchedEffect(Unit) {
        // Each emitted value sets the dialog flag directly: true shows the dialog and false hides
        // it.
        mapViewModel.deleteOfflineMapCacheDialogAlert.collectLatest { showAlert ->
            showDeleteOfflineMapCacheDialogAlert.value = showAlert
        }
    }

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

                CustomDragHandle()

                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.offline_map_areas),
                    showCloseButton = true,
                    onClose = { onHideBottomSheet() }
                )
            }
        },
        sheetContent = {
            LazyColumn(
                modifier = Modifier
                    .kmpTestTag("OfflineMapAreasContentContainer")
                    .fillMaxSize()
                    .background(ModusTheme.colors.background)
                    .widthIn(min = 0.dp, max = 665.dp)
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A null list, meaning no areas are loaded yet, shows as an empty sheet.
                // isSelected uses ==, so it relies on the item's equals.
                items(offlineMapAreasList ?: emptyList()) { offlineMapArea ->
                    OfflineMapAreaItem(
                        item = offlineMapArea,
                        isSelected = selectedOfflineMapArea == offlineMapArea,
                        mapViewModel = mapViewModel
                    )
                }
            }
        },
        modifier = Modifier.fillMaxWidth()
    ) { }

    // The dialog sits outside the scaffold. Back press or a tap outside sets the flag to false.
    if (showDeleteOfflineMapCacheDialogAlert.value) {
        Dialog(
            onDismissRequest = { showDeleteOfflineMapCacheDialogAlert.value = false },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            ),
        ) {
            Surface {
                // This gets the same state holder that controls whether the dialog is visible.
                OfflineMapCacheDeleteContent(
                    showAlert = showDeleteOfflineMapCacheDialogAlert,
                    selectedOfflineMapArea = selectedOfflineMapArea,
                    mapViewModel = mapViewModel
                )
            }
        }
    }
}
