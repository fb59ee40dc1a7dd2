package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.welvavex.kmp.compose.modus.ModusRadioButton
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeList
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.info
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.BaseMapSelectionBottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.CustomDragHandle
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.kmpTestTag
import moe.tlaster.precompose.koin.koinViewModel
import org.koin.core.parameter.parametersOf
import tables.apps.Application_WebMapConfig

// Shows a bottom sheet listing feature types.
@Composable
fun FeatureTypeBottomSheet(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    featureTypes: List<FeatureTypeData>,
    onTypeSelected: ((FeatureTypeData) -> Unit)? = { },
    onHideBottomSheet: () -> Unit,
) {
    // This runs on every composition and recomposition, so it can log several times for one
    // visible sheet.
    info("FeatureTypeBottomSheet called -- ${mapViewModel.bottomSheetContent.value}")
    // The empty drag handle hides the default handle, the empty content draws nothing behind the
    // sheet, and the sheet stays 160 dp tall when collapsed.
    BottomSheetScaffold(
        sheetContent = {
            FeatureTypeList(
                featureTypes,
                onTypeSelected ?: {},
                onHideBottomSheet
            )
        },
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = 160.dp,
        sheetDragHandle = { },
        content = { }
    )
}

/**
 * Creates the peek height, scaffold state and coroutine scope for the map bottom sheet.
 */
@Composable
fun initializeBottomSheetScaffold(
    onExpanded: () -> Unit,
    onHidden: () -> Unit
): Triple<MutableState<Dp>, BottomSheetScaffoldState, CoroutineScope> {
    // Starts at 350.dp. It is held as remembered state so callers can change the peek height and
    // it survives recomposition.
    val peekHeight = remember { mutableStateOf(350.dp) }

    /**
     * Returns true to allow the sheet to move to [targetValue]; false to reject it.
     */
    val confirmValueChange = remember(onExpanded, onHidden) {
        { targetValue: SheetValue ->
            when (targetValue) {
                // Runs when a move to Hidden is requested, before the sheet finishes hiding.
                // Returning true accepts the move, so onHidden fires even if the animation is
                // later cancelled.
                SheetValue.Hidden -> {
                    onHidden()
                    true
                }

                // Same as Hidden: onExpanded runs on the request, and the move is always allowed.
                SheetValue.Expanded -> {
                    onExpanded()
                    true
                }

                else -> true
            }
        }
    }

    // skipHiddenState must stay false. Without it the sheet cannot reach Hidden, and onHidden
    // would never be called.
    val bottomSheetState = rememberStandardBottomSheetState(
        initialValue = SheetValue.PartiallyExpanded, // Start in PartiallyExpanded state
        confirmValueChange = confirmValueChange,
        skipHiddenState = false // Allow hidden state
    )

    // The scaffold state wraps this same sheet state, so scaffold-driven moves also go through
    // confirmValueChange.
    val bottomSheetScaffoldState = rememberBottomSheetScaffoldState(bottomSheetState)
    // The scope is tied to this composition, so coroutines launched on it are cancelled when the
    // caller leaves composition.
    val bottomSheetScope = rememberCoroutineScope()

    return Triple(peekHeight, bottomSheetScaffoldState, bottomSheetScope)
}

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
                portalBaseMaps = mapUiState.portalAndDefaultBaseMaps,
                filteredBaseMaps = baseMapDisplayItems,
                isOnline = mapViewModel.connectivityUtil.isConnected.value,
                halfExpandState = mapViewModel.halfExpand,
                selectBaseMap = remember(mapViewModel) { { id: String -> mapViewModel.updateCurrentBaseMap(id) } },
                searchBaseMap = remember(mapViewModel) { { text: String -> mapViewModel.onBaseMapSearch(text) } },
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
                    showClose = true,
                    onClose = onHideBottomSheet
                )
            }
        },
        sheetPeekHeight = peekHeight,
        content = {},
    )
}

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
                    showClose = true,
                    onClose = {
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
            ModusRadioButton(
                selected = webMapConfig.appId == selectedWebMap,
                onClick = {
                    onWebMapSelected(webMapConfig.appId)
                }
            )
        }
    }
}
