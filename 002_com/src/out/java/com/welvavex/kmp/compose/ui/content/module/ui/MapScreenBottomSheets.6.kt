package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.CustomDragHandle
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.koin.koinViewModel
import org.koin.core.parameter.parametersOf
import tables.apps.Application_WebMapConfig

@Composable
fun WebMapsBottomSheetContent(
    webmapconfiglist: List<Application_WebMapConfig>,
    offlineMapAreaList: List<OfflineMapAreaListItem>,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit
) {

    // The config list is handed to the view model as a creation parameter, alongside the same list
    // drawn below.
    val webMapsBottomSheetViewModel: WebMapsBottomSheetViewModel =
        koinViewModel(parameters = { parametersOf(webmapconfiglist) })
    val uiState by webMapsBottomSheetViewModel.uiState.collectAsState()

    // Holds the selection shown by the radio buttons. A tap changes only this local value, and a
    // later change of uiState.selectedWebMapId overwrites it.
    var selectedWebMap by remember { mutableStateOf("") }

    // Open the sheet fully as soon as it is shown
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the sheet enters composition. It does not run
        // again on recomposition.
        scaffoldState.bottomSheetState.expand()
    }

    // Keep the local selection in sync with the view model
    LaunchedEffect(uiState.selectedWebMapId) {
        // Keyed on the id, so this reruns only when the view model's id changes. A local tap stays
        // until the next change.
        selectedWebMap = uiState.selectedWebMapId
    }

    // Swiping is turned off, so the sheet leaves only through the close action in the drag handle.
    // The body content is empty, so the scaffold shows just the sheet.
    BottomSheetScaffold(
        sheetContent = {
            LazyColumn(
                modifier = Modifier.kmpTestTag("OfflineMapAreasContentContainer")
                    .fillMaxSize()
                    .background(ModusTheme.colors.background)
                    .widthIn(min = 0.dp, max = 665.dp)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                items(webmapconfiglist) { webMapConfig ->
                    WebMapItem(
                        webMapConfig,
                        webMapsBottomSheetViewModel,
                        offlineMapAreaList,
                        selectedWebMap,
                        onWebMapSelected = { selectedWebMap = it }
                    )
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = peekHeight,
        sheetDragHandle = {
            Column(
                modifier = Modifier.fillMaxWidth()
                    .background(ModusTheme.colors.surface),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CustomDragHandle()
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.web_maps),
                    isEnabled = true,
                    closeAction = {
                        onHideBottomSheet()
                    }
                )
            }
        },
        sheetSwipeEnabled = false,
        content = { }
    )
}

@Composable
internal fun WebMapItem(
    webMapConfig: Application_WebMapConfig,
    webMapsBottomSheetViewModel: WebMapsBottomSheetViewModel,
    offlineMapAreaList: List<OfflineMapAreaListItem>,
    selectedWebMap: String,
    onWebMapSelected: (String) -> Unit
) {
    Box(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // A null name shows as blank text, so the row still renders its radio button.
            Text(
                text = webMapConfig.name ?: ""
            )

            // Exactly one row matches when selectedWebMap equals one appId. If appIds repeat,
            // every row with that appId shows as selected.
            WelvavexRadioButton(
                selected = webMapConfig.appId == selectedWebMap,
                onClick = {
                    onWebMapSelected(webMapConfig.appId)
                }
            )
        }
    }
}
