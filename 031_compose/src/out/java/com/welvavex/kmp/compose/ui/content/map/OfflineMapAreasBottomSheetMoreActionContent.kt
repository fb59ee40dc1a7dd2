/*
 * Renders the more-actions bottom sheet for the selected offline map area, with one row to clear
 * its download and one to refresh it. It reads the selected area from the map view model's UI
 * state flow. Each row's click handler launches a coroutine in the composition scope, sends a
 * delete or download event back to the same view model, and then asks the caller to hide the
 * sheet.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.launch

@Composable
fun OfflineMapAreasBottomSheetMoreActionContent(
    mapViewModel: MapViewModel,
    onHideBottomSheet: () -> Unit
) {
    val scope = rememberCoroutineScope()

    // Collecting the flow as state recomposes this content on each emission, so the selected area
    // below always reflects the latest state.
    val uiState by mapViewModel.uiState.collectAsState()
    val commonMapUiState: CommonMapUiState = uiState
    // This may be null, and both click handlers check it before they send any event.
    val selectedOfflineMapAreaListItem = commonMapUiState.selectedOfflineMapAreaItem

    Column(
        modifier = Modifier
            .wrapContentHeight()
            .background(ModusTheme.colors.surface_0),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The test tag and the 8 dp spacing apply to both action rows in this container.
        Column(
            modifier = Modifier.kmpTestTag("OfflineMapAreasContentContainer"),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val simpleOptionMenuRowItemAction1 =
                SettingsItem(
                    1,
                    SharedRes.images.close,
                    text(SharedRes.strings.clear_download)
                )
            // The lambda is keyed on every value it captures, so it is rebuilt when the selection
            // or the callbacks change instead of holding an old selected area. Its Int argument is
            // ignored.
            val simpleOptionMenuRowItemHorizontalAlignment1: (Int) -> Unit = remember(
                scope,
                selectedOfflineMapAreaListItem,
                mapViewModel,
                onHideBottomSheet
            ) {
                { _: Int ->
                    scope.launch {
                        selectedOfflineMapAreaListItem?.let { selectedItem ->
                            mapViewModel.onMapEvent(MapEvent.DeleteOfflineMapArea(selectedItem))
                            onHideBottomSheet()
                        }
                        // This runs whether or not an area is selected, so the sheet closes even
                        // when there is nothing to delete.
                        onHideBottomSheet()
                    }
                }
            }
            SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                simpleOptionMenuRowItemAction1,
                onItemClick = simpleOptionMenuRowItemHorizontalAlignment1,
                testTag = "OfflineMapAreaDelete"
            )

            val simpleOptionMenuRowItemAction2 =
                SettingsItem(
                    2,
                    SharedRes.images.refresh,
                    text(SharedRes.strings.refresh)
                )
            val simpleOptionMenuRowItemHorizontalAlignment2: (Int) -> Unit = remember(
                scope,
                selectedOfflineMapAreaListItem,
                mapViewModel,
                onHideBottomSheet
            ) {
                { _: Int ->
                    scope.launch {
                        // With no selection, no event is sent and the sheet stays open, unlike the
                        // clear-download row.
                        selectedOfflineMapAreaListItem?.let { selectedItem ->
                            mapViewModel.onMapEvent(MapEvent.DownloadOfflineMapArea(selectedItem))
                            onHideBottomSheet()
                        }
                    }
                }
            }
            SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                simpleOptionMenuRowItemAction2,
                onItemClick = simpleOptionMenuRowItemHorizontalAlignment2,
                testTag = "OfflineMapAreaRefresh"
            )
        }
    }
}
