/*
 * Shows a bottom sheet that lets the user pick a web map and then view or manage that map's
 * offline areas. The function gets a WebMapsBottomSheetViewModel from Koin, passing it the config
 * list, and collects its uiState. A local selectedWebMap string picks the branch: when it is empty
 * the sheet shows a selectable list, otherwise it shows the chosen map's details. The sheet is
 * expanded once when first shown, and the local selection follows the ViewModel's selectedWebMapId
 * whenever that ID changes.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.screenWidthDp
import moe.tlaster.precompose.koin.koinViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import tables.apps.Application_WebMapConfig

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebMapsBottomSheetContent(
    webmapconfiglist: List<Application_WebMapConfig>,
    offlineMapAreaList: List<OfflineMapAreaListItem>,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit
) {
    // Create parameter resolver for WebMapsBottomSheetViewModel to inject webMapConfigList
    val parameters: () -> ParametersHolder = remember(webmapconfiglist) {
        {
            // The lambda is remembered with webmapconfiglist as its key, so a new lambda is built
            // only when the list argument changes; Koin then hands the list to the ViewModel.
            parametersOf(webmapconfiglist)
        }
    }

    // The parameters lambda is passed to koinViewModel, which uses it to supply the list when it
    // creates the ViewModel.
    val webMapsBottomSheetViewModel = koinViewModel<WebMapsBottomSheetViewModel>(parameters = parameters)
    // collectAsState recomposes this function on each new uiState value, which is what lets the
    // selectedWebMapId effect below see changes.
    val uiState = webMapsBottomSheetViewModel.uiState.collectAsState()

    // State to track which web map is currently selected/being viewed
    val selectedWebMap = remember { mutableStateOf("") }

    // The Unit key makes this run only when the composable first enters composition. If the user
    // later collapses the sheet, it is not expanded again.
    LaunchedEffect(Unit) {
        // Expand the sheet once when it is first shown
        scaffoldState.bottomSheetState.expand()
    }

    // Keep the local selection in sync with the selected web map ID from the ViewModel
    LaunchedEffect(uiState.value.selectedWebMapId) {
        // Runs each time the ViewModel's ID changes. For example, going from "" to "A" sets the
        // local selection to "A" and switches to the detail branch. An ID the ViewModel keeps
        // unchanged does not overwrite a choice made in the list.
        selectedWebMap.value = uiState.value.selectedWebMapId
    }

    // The scaffold's own content is empty and its container is transparent, so only the sheet is
    // drawn. The sheet can be as wide as the screen width that screenWidthDp reports.
    BottomSheetScaffold(
        sheetContent = {
            Column(
                modifier = Modifier.padding(
                    vertical = 0.dp,
                    horizontal = 0.dp
                )
            ) {
                // Any non-empty selection shows the detail view, whether it came from the list
                // below or from the ViewModel.
                if (selectedWebMap.value.isNotEmpty()) {
                    Column {
                        // The header looks up a config whose name equals the selection. If none
                        // matches, it shows the raw selection string.
                        Text(
                            text = "Web Map: ${webmapconfiglist.find { it.name == selectedWebMap.value }?.name ?: selectedWebMap.value}",
                            style = MaterialTheme.typography.headlineSmall,
                            modifier = Modifier.padding(PaddingValues(horizontal = 16.dp))
                        )

                        // Selection is forwarded with the callback argument. Dismiss clears the
                        // ViewModel selection before hiding.
                        WebMapsBottomSheet(
                            offlineWebMap = webmapconfiglist,
                            selectedWebMapId = selectedWebMap.value,
                            offlineWebMapAreaListItemList = offlineMapAreaList,
                            onWebMapSelected = { mapId ->
                                webMapsBottomSheetViewModel.onWebMapSelected(mapId)
                            },
                            onDismiss = {
                                webMapsBottomSheetViewModel.clearSelectedWebMap()
                                onHideBottomSheet()
                            },
                            uiState = webMapsBottomSheetViewModel.uiState.value,
                            onDeleteSelector = { mapName ->
                                webMapsBottomSheetViewModel.deleteSelectedMapFromLocalStorage(mapName)
                            }
                        )
                    }
                } else {
                    // List branch, shown while the local selection is empty.
                    Column(
                        modifier = Modifier.padding(
                            vertical = 16.dp,
                            horizontal = 24.dp
                        )
                    ) {
                        Text(
                            text = "Select a Map",
                            style = MaterialTheme.typography.headlineSmall,
                            modifier = Modifier.padding(
                                vertical = 8.dp
                            )
                        )

                        // A pick here only sets the local state and does not notify the ViewModel.
                        // The view switches to the detail branch on the next recomposition.
                        WebMapsContent(
                            offlineWebMap = webmapconfiglist,
                            selectedWebMapId = selectedWebMap.value,
                            onWebMapSelected = { mapId ->
                                selectedWebMap.value = mapId
                            }
                        )

                        Spacer(modifier = Modifier.height(16.dp))
                    }
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = peekHeight,
        sheetMaxWidth = screenWidthDp().dp,
        sheetDragHandle = {
            Icon(
                imageVector = Icons.Default.DragHandle,
                contentDescription = "Drag Handle",
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier
                    .padding(vertical = 8.dp)
                    .wrapContentSize()
                    .clip(RoundedCornerShape(2.dp))
                    .clickable(enabled = true) {
                        // Hide the bottom sheet completely when drag handle icon is clicked
                        onHideBottomSheet()
                    }
            )
        },
        containerColor = Color.Transparent,
        content = { }
    )
}
