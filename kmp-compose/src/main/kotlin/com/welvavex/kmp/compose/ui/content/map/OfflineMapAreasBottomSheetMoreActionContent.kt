/*
 * Shows a "more" bottom sheet for the offline map area that is currently selected in the map view
 * model's UI state. It offers two actions: clear that area's download, or refresh it. Each action
 * sends a map event carrying the selected area to the view model and then closes the sheet through
 * the caller's callback. The header's close button only closes the sheet.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

@Composable
internal fun OfflineMapAreasBottomSheetMoreActionContent(
    mapViewModel: MapViewModel,
    onHideBottomSheet: () -> Unit
) {
    // Clicks launch in this scope, which is tied to this content's place in the composition, so a
    // launched action is cancelled if the sheet leaves composition first.
    val scope = rememberCoroutineScope()
    // collectAsState recomposes on each new UI state, so the selected area read below follows the
    // view model, and the click lambdas use the value from the latest composition.
    val uiState by mapViewModel.uiState.collectAsState()
    val selectedItem = uiState.selectedOfflineMapAreaItem

    Column(
        modifier = Modifier
            .wrapContentHeight()
            .background(ModusTheme.colors.surface),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CustomDragHandle()
        // Heading row for the bottom sheet
        DragHandleWithTitleAndClose(
            title = text(SharedRes.strings.more),
            showClose = true,
            onClose = {
                onHideBottomSheet()
            }
        )
        //BottomSheet Content
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.kmpTestTag("OfflineMapAreasContentContainer")
        ) {
            SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                item = SettingsItem(
                    id = 1,
                    icon = SharedRes.images.close,
                    title = text(SharedRes.strings.clear_download)
                ),
                onClick = { _ ->
                    scope.launch {
                        // With no selected area no delete event is sent, but the call after this
                        // block still hides the sheet.
                        selectedItem?.let {
                            mapViewModel.onMapEvent(MapEvent.DeleteOfflineMapArea(selectedItem))
                            onHideBottomSheet()
                        }
                        onHideBottomSheet()
                    }
                },
                testTag = "OfflineMapAreaDelete"
            )
            // Refreshing is done by sending the same download event used for a new area, with the
            // selected area as its argument.
            SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                item = SettingsItem(
                    id = 2,
                    icon = SharedRes.images.refresh,
                    title = text(SharedRes.strings.refresh)
                ),
                onClick = { _ ->
                    scope.launch {
                        // Unlike clearing, refresh does nothing at all when no area is selected,
                        // so the sheet stays open.
                        selectedItem?.let {
                            mapViewModel.onMapEvent(MapEvent.DownloadOfflineMapArea(selectedItem))
                            onHideBottomSheet()
                        }
                    }
                },
                testTag = "OfflineMapAreaRefresh"
            )
        }
    }
}
