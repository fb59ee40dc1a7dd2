/*
 * Composables that build the map screen's bottom sheets: a feature type list, base map selection,
 * a web map picker, feature collection controls, a compass view for advanced location, a
 * classification picker and an attachments sheet. initializeBottomSheetScaffold creates a peek
 * height state, a scaffold state and a coroutine scope that a caller can hand back into sheets
 * such as BaseMapSelectionBottomSheet and AdvancedLocationBottomSheet. Five of the sheets wrap
 * their content in a BottomSheetScaffold with empty main content, so only the sheet itself draws
 * anything. The sheets read MapViewModel state and flows, and they send user choices back through
 * callbacks or view model methods. The web map and feature collection sheets expand their own
 * scaffold as soon as they enter composition.
 */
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
import com.welvavex.kmp.compose.ui.content.map.SelectedWebMapUiState
import kotlinx.coroutines.flow.MutableStateFlow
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.ui.text.style.TextAlign
import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.modus.ModusBadgeType
import com.welvavex.kmp.compose.modus.ModusStatusBadge
import com.welvavex.kmp.compose.modus.ModusText
import androidx.compose.material3.HorizontalDivider
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.common.LocationStatus
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.heightIn
import com.welvavex.kmp.compose.ui.common.compass.CompassDetailsView
import com.welvavex.kmp.compose.ui.common.compass.CompassView
import androidx.compose.material3.SheetState
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface

// Shows a bottom sheet listing feature types.
@Composable
fun FeatureTypeBottomSheet(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    featureTypes: List<FeatureTypeData>,
    onTypeSelected: ((FeatureTypeData) -> Unit)? = { },
    onHideBottomSheet: () -> Unit,
) {
    // Passes the view model's current bottomSheetContent value to info on every composition of
    // this sheet.
    info("FeatureTypeBottomSheet called -- ${mapViewModel.bottomSheetContent.value}")
    // When onTypeSelected is null, a no-op lambda is used instead, so FeatureTypeList always gets
    // a callback. The sheet peeks at a fixed 160dp and has no drag handle.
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
    // Kept in remembered MutableState so that a caller can change the peek height later and any
    // sheet reading it recomposes. It starts at 350dp.
    val peekHeight = remember { mutableStateOf(350.dp) }

    /**
     * Returns true to allow the sheet to move to [targetValue]; false to reject it.
     */
    val confirmValueChange = remember(onExpanded, onHidden) {
        { targetValue: SheetValue ->
            when (targetValue) {
                // Every target value is accepted. The lambda only reports Hidden and Expanded, and
                // it does so when the sheet state asks for approval rather than after the sheet
                // settles. PartiallyExpanded falls to the else branch and triggers no callback.
                SheetValue.Hidden -> {
                    onHidden()
                    true
                }

                // onExpanded runs just before the move to Expanded is accepted.
                SheetValue.Expanded -> {
                    onExpanded()
                    true
                }

                else -> true
            }
        }
    }

    // Without skipHiddenState = false the sheet could not reach Hidden, so the Hidden branch above
    // would never run. Starting PartiallyExpanded means the first visible height is the peek
    // height.
    val bottomSheetState = rememberStandardBottomSheetState(
        initialValue = SheetValue.PartiallyExpanded, // Start in PartiallyExpanded state
        confirmValueChange = confirmValueChange,
        skipHiddenState = false // Allow hidden state
    )

    // The scaffold state wraps this sheet state. Callers therefore expand or hide the sheet
    // through scaffoldState.bottomSheetState.
    val bottomSheetScaffoldState = rememberBottomSheetScaffoldState(bottomSheetState)
    // This scope is tied to the caller's composition and is meant for the suspend sheet calls such
    // as expand and hide, which cannot run directly in click handlers. It is cancelled when that
    // composition leaves.
    val bottomSheetScope = rememberCoroutineScope()

    // Callers destructure the values in this order: peek height, scaffold state, scope.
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
    // Passes the current bottomSheetContent value to info on each composition.
    info("BaseMapSelectionBottomSheet called -- ${mapViewModel.bottomSheetContent.value}")
    // The sheet content requires uiState to hold a CommonMapUiState, because the as cast throws
    // otherwise. The base map list follows baseMapDisplayItemsFlow through collectAsState. The
    // online flag is read from connectivityUtil once per composition. The select and search
    // lambdas are remembered per view model, so the content receives the same instances across
    // recompositions.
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
                // The handle column stacks the grab bar above a title row whose close button calls
                // onHideBottomSheet.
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

/**
 * Lists the web map configs as radio rows in a sheet that cannot be swiped, so it moves only
 * through expand in code or the close button. It uses the peek height supplied by the caller.
 */
@Composable
fun WebMapsBottomSheetContent(
    webmapconfiglist: List<Application_WebMapConfig>,
    offlineMapAreaList: List<OfflineMapAreaListItem>,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit,
    selectedWebMapUiState: MutableStateFlow<SelectedWebMapUiState?> = MutableStateFlow(null)
) {

    // The config list and the map's selected web map state are handed to the view model as its
    // creation parameters (its Koin definition reads both), alongside the same list drawn below.
    val webMapsBottomSheetViewModel: WebMapsBottomSheetViewModel =
        koinViewModel(parameters = { parametersOf(webmapconfiglist, selectedWebMapUiState) })
    // Collecting uiState makes every change to selectedWebMapId recompose this composable and
    // restart the sync effect below.
    val uiState by webMapsBottomSheetViewModel.uiState.collectAsState()

    // Holds the selection shown by the rows; a tap stores the web map in the view model, whose
    // selectedWebMapId then comes back here.
    val selectedWebMap = remember { mutableStateOf<String?>("") }

    // Open the sheet fully as soon as it is shown
    LaunchedEffect(Unit) {
        // Keyed on Unit, this effect runs once each time the composable enters composition. expand
        // suspends inside the effect's coroutine.
        scaffoldState.bottomSheetState.expand()
    }

    // Keep the local selection in sync with the view model
    LaunchedEffect(uiState.selectedWebMapId) {
        // Runs on the first composition and again whenever the id changes. A null id clears the
        // local selection.
        selectedWebMap.value = uiState.selectedWebMapId
    }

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
                // The result of WebMapsItemContent is called once per row with the lazy item scope
                // and the row index. The item count is webmapconfiglist.size, so each index stays
                // within that list.
                val webMapsItemContent = WebMapsItemContent(webmapconfiglist, webMapsBottomSheetViewModel, offlineMapAreaList, selectedWebMap)
                items(webmapconfiglist.size) { index -> webMapsItemContent(this, index) }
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
                // Grab bar first, then the title row with the close action.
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

/**
 * Draws one row with the config name on the left and a radio button on the right. The button is
 * selected when the config's appId equals selectedWebMap, and a tap passes that appId to
 * onWebMapSelected.
 */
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
            // A null name is shown as empty text.
            Text(
                text = webMapConfig.name ?: ""
            )

            // Selection is plain string equality on appId. If two configs share an appId, both
            // radio buttons show as selected.
            ModusRadioButton(
                selected = webMapConfig.appId == selectedWebMap,
                onClick = {
                    onWebMapSelected(webMapConfig.appId)
                }
            )
        }
    }
}

/**
 * A sheet for capturing a feature's location. It has a zero peek height, no drag handle and
 * swiping turned off. As a result it is either expanded by code or not visible at all.
 */
@Composable
fun CollectFeatureBottomSheetContent(
    scaffoldState: BottomSheetScaffoldState,
    isAddLocationEnabled: Boolean,
    onUndo: () -> Unit,
    onClear: () -> Unit,
    onAddPoint: (String) -> Unit,
    onAddLocation: () -> Unit,
    title: String,
    collectedGeometryType: Geometry.Type,
    isReticleEnabled: Boolean
) {
    // Expands the sheet once on entry, because with a zero peek height nothing would be visible
    // otherwise.
    LaunchedEffect(Unit, block = { scaffoldState.bottomSheetState.expand() })
    BottomSheetScaffold(
        sheetContent = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ModusText(
                        text(SharedRes.strings.capture_location),
                        ModusTheme.typography.h5,
                        textAlign = TextAlign.Center,
                        color = ModusTheme.colors.onSurface,
                    )
                    Spacer(modifier = Modifier.size(12.dp))
                    // The GNSS badge appears only when isReticleEnabled is false.
                    if (!isReticleEnabled) {
                        ModusStatusBadge(
                            text = text(SharedRes.strings.gnss),
                            statusBadgeType = ModusBadgeType.StatusBadgeType.Green
                        )
                    }
                }

                // The status banner, title and action buttons come from CollectFeatureContent.
                CollectFeatureContent(
                    onUndo = onUndo,
                    onClear = onClear,
                    onAddPoint = onAddPoint,
                    onAddLocation = onAddLocation,
                    title = title,
                    isAddLocationEnabled = isAddLocationEnabled,
                    collectedGeometryType = collectedGeometryType,
                )
            }
        },
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = 0.dp,
        sheetDragHandle = {},
        sheetSwipeEnabled = false,
        content = {}
    )
}

/**
 * Bottom sheet content shown while collecting a feature: location status, title,
 * undo/clear/add point actions for non-point geometries and the add location action.
 */
@Composable
fun CollectFeatureContent(
    onUndo: () -> Unit,
    onClear: () -> Unit,
    onAddPoint: (String) -> Unit,
    isAddLocationEnabled: Boolean,
    onAddLocation: () -> Unit,
    title: String,
    collectedGeometryType: Geometry.Type
) {
    // Only the Add point button uses this scope. It launches onAddPoint in it, and the scope is
    // cancelled when this content leaves composition.
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .background(color = ModusTheme.colors.surface)
            .kmpTestTag("CollectFeatureBottomSheetContentContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider(
            modifier = Modifier.background(color = ModusTheme.colors.outline),
        )

        // A full-width location status strip, shown on the primary container color just under the
        // divider.
        LocationStatus(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = ModusTheme.colors.primaryContainer)
                .padding(horizontal = 16.dp, vertical = 8.dp)
        )

        ModusText(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 24.dp),
            text = title,
            style = ModusTheme.typography.body1,
            color = ModusTheme.colors.onSurface,
        )
        // For any geometry type other than Point, such as Polyline, the sheet shows Undo, Clear,
        // Add point and Add location. For a Point it shows Add location only.
        if (collectedGeometryType != Geometry.Type.Point) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                ModusButton(
                    modifier = Modifier.kmpTestTag("Undo-Button"),
                    text = text(
                        SharedRes.strings.undo
                    ),
                    leadingIcon = SharedRes.images.ic_image_markup_undo,
                    size = ButtonSize.X_SMALL,
                    type = ButtonType.PILL,
                    style = ButtonStyle.OUTLINE_PRIMARY,
                    onClick = onUndo,
                )

                Spacer(modifier = Modifier.Companion.size(24.dp))

                ModusButton(
                    modifier = Modifier.kmpTestTag("Clear-Button"),
                    text = text(
                        SharedRes.strings.clear
                    ),
                    leadingIcon = SharedRes.images.delete_outline,
                    size = ButtonSize.X_SMALL,
                    type = ButtonType.PILL,
                    style = ButtonStyle.OUTLINE_PRIMARY,
                    onClick = onClear,
                )
            }

            ModusButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = ModusTheme.colors.surface)
                    .padding(start = 16.dp, end = 16.dp, bottom = 6.dp)
                    .kmpTestTag("GISFeatureItemScreen-EditButton"),
                text = text(
                    SharedRes.strings.add_point
                ),
                leadingIcon = null,
                style = ButtonStyle.OUTLINE_SECONDARY,
                onClick = {
                    coroutineScope.launch {
                        // The literal "Click" is passed as the argument to onAddPoint.
                        onAddPoint("Click")
                    }
                },
            )
        }

        // This button is shown for every geometry type. It accepts taps only while
        // isAddLocationEnabled is true.
        ModusButton(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = ModusTheme.colors.surface)
                .padding(start = 16.dp, end = 16.dp, bottom = 6.dp)
                .kmpTestTag("GISFeatureItemScreen-EditButton"),
            text = text(
                SharedRes.strings.add_location
            ),
            leadingIcon = null,
            enabled = isAddLocationEnabled,
            style = ButtonStyle.PRIMARY,
            onClick = onAddLocation,
        )
    }
}

// Advanced location bottom sheet: collects compass data from the map state and lays out
// a drag handle followed by a compass row when that data is present.
@Composable
fun AdvancedLocationBottomSheet(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit
) {
    // Passes the current bottomSheetContent value to info on each composition.
    info("AdvancedLocationBottomSheet called -- ${mapViewModel.bottomSheetContent.value}")

    // The flow comes from whatever uiState value is current at this composition. collectAsState
    // turns each compass emission into a recomposition.
    val compassInfo by mapViewModel.uiState.value.compassInfoFlow.collectAsState()

    BottomSheetScaffold(
        sheetContent = {
            Column(
                modifier = Modifier
                    .heightIn(min = 0.dp, max = peekHeight)
                    .background(ModusTheme.colors.surfaceContainerLowest),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Because sheetDragHandle is empty, this title row with its close button acts as
                // the sheet's header.
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.locate),
                    showClose = true,
                    onClose = onHideBottomSheet,
                )
                // The compass row appears only while compassInfo is non-null. A null value leaves
                // just the header inside the column, which is capped at the peek height.
                compassInfo?.let { compassInfo ->
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The compass and the details view each take weight 1f, so they split the
                        // row's width evenly. The true north and bearing angles are converted to
                        // Float for CompassView.
                        CompassView(
                            Modifier.weight(1f),
                            compassInfo.trueNorthFromVertical.toFloat(),
                            compassInfo.bearingDegressFromVertical.toFloat()
                        )
                        CompassDetailsView(modifier = Modifier.weight(1f), compassInfo)
                    }
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = peekHeight,
        sheetDragHandle = {},
        content = {}
    )
}

/**
 * Forwards the creatable classifications sheet to the delegate. Selecting an option closes the
 * sheet and then passes that option to the caller.
 */
@Composable
internal fun CreateDomainItemClassificationsSheet(
    scope: CoroutineScope,
    creatableClassificationSheetState: SheetState,
    showCreatableClassificationsSheet: Boolean,
    creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    createDomainItemHelper: CreateDomainItemHelperInterface,
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    onClose: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit
) {
    // Closing runs before the item is reported. Keying the remember on both callbacks keeps the
    // same lambda instance until either callback changes.
    val onItemSelected: (ActivityTypeDisplayItem) -> Unit = remember(onClose, onActivityTypeSelected) {
        {
            onClose()
            onActivityTypeSelected(it)
        }
    }

    // The delegate draws the sheet with the given sheet state. It receives both the combined
    // selection handler and the plain close handler.
    creatableClassificationSheetDelegate.CreatableClassificationsSheet(
        createDomainItemHelper = createDomainItemHelper,
        sheetState = creatableClassificationSheetState,
        onOptionSelected = onItemSelected,
        onClose = onClose
    )
}

/**
 * Opens the attachments sheet for activity attachment documents. It forwards attribute editor
 * events to the map view model in coroutines.
 */
@Composable
fun AttachmentsSheetMain(
    scope: CoroutineScope,
    attachmentsSheetState: SheetState,
    mapViewModel: MapViewModel,
    onNavigateForResult: suspend (route: String) -> Any?,
    onSelect: () -> Unit,
    onClose: () -> Unit
) {
    // The action target is fixed to ActivityAttachmentDocument. This composable never reassigns
    // it.
    val attachmentTarget by remember {
        mutableStateOf<DocumentActionTarget>(DocumentActionTarget.ActivityAttachmentDocument)
    }
    // The event lambda is remembered without keys, so it keeps the scope and mapViewModel from the
    // first composition even if later compositions pass different ones.
    val onUiEvent by remember {
        mutableStateOf<(AttributeEditorUiEvent) -> Unit>(
           { e: AttributeEditorUiEvent ->
               scope.launch {
                   // Each event is dispatched in its own coroutine in scope, so the UI callback
                   // returns without waiting for the view model.
                   mapViewModel.DomainItemContextEvent(e)
               }
           }
        )
    }


    // supportsDocuments is read from showProjectDocuments.value at each composition. The close
    // lambda is remembered per onClose, so the sheet gets a stable instance.
    AttachmentsSheet(
        sheetState = attachmentsSheetState,
        supportsDocuments = mapViewModel.showProjectDocuments.value,
        actionTarget = attachmentTarget,
        onUiEvent = onUiEvent,
        onSelect = onSelect,
        onClose = remember(onClose) { { onClose() } }
    )
}
