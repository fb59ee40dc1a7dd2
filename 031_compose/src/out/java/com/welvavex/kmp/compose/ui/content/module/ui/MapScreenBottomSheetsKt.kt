/*
 * Builds bottom sheet content for the map screen in Compose. It reads state from a MapViewModel
 * and sends user choices back to it. The floor picker lists the view model's levels and closes
 * itself after each pick. A helper creates a standard sheet state, its scaffold state, a coroutine
 * scope and a mutable peek height for callers to destructure. The detail header collects quick
 * actions and the current feature type, passes them to a same-named overload, then composes floor,
 * related activity and classification sheets whose visibility comes from view model queries.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeList
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows a capped, scrollable list of floors led by a None row. A tap on any row calls selectLevel
 * first and then onHideBottomSheet, so the choice is stored before the sheet closes.
 */
@Composable
fun SelectFloorBottomSheet(
    mapViewModel: MapViewModel,
    onHideBottomSheet: () -> Unit
) {
    // Collects twice: the outer collect gives the current uiState, and the inner collect
    // subscribes to the level flow inside it. A new uiState object therefore switches to its own
    // flow on recomposition.
    val availableLevels by mapViewModel.uiState.collectAsState().value.availableLevelsList.collectAsState()
    val selectedLevelId by mapViewModel.uiState.collectAsState().value.selectedLevelId.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.background) // Outer background
    ) {
        // The list grows with its content up to 400.dp and scrolls past that height.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 400.dp)
        ) {
            // The None row passes an empty id to selectLevel and shows as selected when the
            // selected id is empty.
            item {
                FloorListContentItem(
                    title = "None",
                    isSelected = selectedLevelId == "",
                    onItemClick = {
                        mapViewModel.selectLevel("")
                        onHideBottomSheet()
                    },
                    addDivider = true,
                    modifier = Modifier.semantics {
                        // Only the None row gets a semantics description; level rows have none.
                        contentDescription = "FloorItem"
                    }
                )
            }

            // Level ids serve as LazyColumn keys, so they must be unique, because Compose rejects
            // duplicate keys.
            items(availableLevels.toList(), key = { it }) { levelId ->
                FloorListContentItem(
                    title = levelId,
                    isSelected = selectedLevelId == levelId,
                    onItemClick = {
                        mapViewModel.selectLevel(levelId)
                        onHideBottomSheet()
                    },
                    addDivider = true
                )
            }
        }
    }
}

/**
 * Creates and remembers a standard sheet that starts partially expanded and may be hidden. It
 * returns the peek height, the scaffold state and a coroutine scope, in that order, so callers can
 * destructure them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun initializeBottomSheetScaffold(
    onExpanded: () -> Unit,
    onHidden: () -> Unit,
): Triple<MutableState<Dp>, BottomSheetScaffoldState, CoroutineScope> {
    // The peek height starts at 350.dp. It is mutable state so callers can change it, and each
    // move to Expanded sets it back to 350.dp.
    val peekHeight = remember { mutableStateOf(350.dp) }
    val sheetState =
        rememberStandardBottomSheetState(
            initialValue = SheetValue.PartiallyExpanded,
            confirmValueChange = {
                when (it) {
                    // confirmValueChange runs when a new value is proposed, so onExpanded fires
                    // before the sheet finishes expanding.
                    SheetValue.Expanded -> {
                        onExpanded()
                        peekHeight.value = 350.dp
                    }

                    // Hidden is only reachable because skipHiddenState is false below. The lambda
                    // returns true for every value, so no change is ever vetoed.
                    SheetValue.Hidden -> {
                        onHidden()
                    }

                    else -> {}
                }
                true
            },
            skipHiddenState = false,
        )

    // The scaffold state wraps the same sheetState, so the callbacks above also fire for changes
    // driven through the scaffold.
    val scaffoldState = rememberBottomSheetScaffoldState(bottomSheetState = sheetState)
    val bottomSheetScope = rememberCoroutineScope()
    return Triple(peekHeight, scaffoldState, bottomSheetScope)
}

/**
 * Bottom sheet for feature type selection.
 * Displays a list of available feature types for user selection.
 *
 * @param mapViewModel The map view model
 * @param scaffoldState State of the bottom sheet scaffold
 * @param featureTypes List of feature types to display
 * @param onTypeSelected Callback when a feature type is selected
 * @param onHideBottomSheet Callback to hide the bottom sheet
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeatureTypeBottomSheet(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    featureTypes: List<FeatureTypeData>,
    onTypeSelected: (FeatureTypeData) -> Unit = {},
    onHideBottomSheet: () -> Unit
) {
    // The scaffold body is an empty lambda, so only the sheet content is drawn and selection and
    // hiding go straight to FeatureTypeList.
    BottomSheetScaffold(
        scaffoldState = scaffoldState,
        sheetContent = {
            FeatureTypeList(
                featureTypes = featureTypes,
                onTypeSelected = onTypeSelected,
                onHideBottomSheet = onHideBottomSheet
            )
        }
    ) {}
}

/**
 * Works out the header's quick actions, title, icon and feature type name from view model state,
 * then delegates drawing to the overload with a different parameter list. It also sets up the
 * sheet states for the attachments, floors, related activities and classification sheets.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailHeaderBottomSheet(
    contentTitle: String,
    frameLocation: String,
    dragHandleVisible: Boolean,
    lastEditedTimeStamp: String? = null,
    onHideBottomSheet: () -> Unit,
    isInspectionCreatable: Boolean = false,
    isEditable: Boolean = false,
    onNavigate: (Any) -> Unit,
    isRelatedActivitiesAvailable: Boolean = false,
    mapViewModel: MapViewModel,
    featureTypeId: Int? = null,
    speedInMph: String? = null,
    odometerInMiles: String?,
) {
    // Read selected feature type from UI state
    val uiState by mapViewModel.uiState.collectAsState()
    // The remembered list keeps one instance across recompositions. It is cleared and refilled
    // each time, so it always mirrors the current quick action configuration, with INSPECT
    // removed.
    val quickActionLogComposition = mapViewModel.getQuickActionLogComposition()
    val config = remember { mutableListOf<QuickActionItems>() }
    config.clear()
    quickActionLogComposition?.quickActionItems?.forEach { logConfig ->
        val item = QuickActionItems.getEnumValue(logConfig.itemNumber)
        if (item != QuickActionItems.INSPECT) {
            config.add(item)
        }
    }
    // An id of -1 forces no feature type. Otherwise the selected type from uiState wins, then the
    // detected type whose id matches, then the first detected type.
    val currentFeatureType = if (featureTypeId == -1) {
        null
    } else {
        // Example: with featureTypeId 7 and detected ids [3, 7], the type with id 7 is used; with
        // id 9 or null, the type with id 3 is used. The id is compared after toByte, so 263 also
        // matches 7.
        uiState.selectedFeatureType ?: run {
            val featureTypes = uiState.detectedFeatureTypes
            featureTypeId?.let { id ->
                featureTypes?.firstOrNull { it.id == id.toByte() }
                    ?: featureTypes?.firstOrNull()
            } ?: featureTypes?.firstOrNull()
        }
    }

    val topLevelFeatureTypeName = currentFeatureType?.name
    val topLevelIcon = currentFeatureType?.let { ft ->
        mapViewModel.getFeatureTypeImageByteArray(ft)
    }
    // With no feature type, the title falls back to the contentTitle argument.
    val title = currentFeatureType?.getFilterLayerDisplayName() ?: contentTitle

    // State for Attachments List Bottom Sheet
    val attachmentsSheetState = rememberModalBottomSheetState()
    // The scope is needed because show() on the modal sheet state is a suspend function and cannot
    // be called from a click lambda directly.
    val scope = rememberCoroutineScope()
    var showAttachmentsSheet by remember { mutableStateOf(false) }

    val (showFloorsSheet, floorsSheetState, floorsSheetScreen, floorsSheetScope, closeFloorsSheet, openFloorsSheet) = initializeBottomSheetDetailHeader()

    // Both related activity scaffolds get no-op callbacks, so expanding or hiding them only
    // changes sheet state.
    val (relatedActivitiesSheetState, relatedActivitiesSheetScaffoldState, relatedActivitiesSheetScope) = initializeBottomSheetScaffold(
        onExpanded = {},
        onHidden = {}
    )

    val (relatedActivitiesClassificationsSheetState, relatedActivitiesClassificationsSheetScaffoldState, relatedActivitiesClassificationsSheetScope) = initializeBottomSheetScaffold(
        onExpanded = {},
        onHidden = {}
    )

    // onShowRelatedActivitiesList and onAddRelatedActivities are passed as null unless their view
    // model checks succeed.
    DetailHeaderBottomSheet(
        numberOfQuickActions = config.size,
        quickActionListNew = config,
        lastEditedTimeStamp = lastEditedTimeStamp,
        title = title,
        isInspectNeeded = isInspectionCreatable,
        icon = topLevelIcon,
        onNavigate = onNavigate,
        dragHandleVisible = dragHandleVisible,
        onHideBottomSheet = onHideBottomSheet,
        onFloorSelection = {
            mapViewModel.updateBottomSheetState(BottomSheetContent.SelectFloorContent)
        },
        frameLocation = frameLocation,
        onShowRelatedActivitiesList = if (isRelatedActivitiesAvailable) {{
            mapViewModel.getRelatedActivities()
        }} else null,
        onAddRelatedActivities = if (mapViewModel.getCreateRelatedActivitiesItems()?.isNotEmpty() == true) {{
            mapViewModel.updateBottomSheetState(BottomSheetContent.CreatableClassificationListContentForRelatedActivity)
        }} else null,
        isEditable = isEditable,
        mapViewModel = mapViewModel,
        featureTypeName = topLevelFeatureTypeName,
        speedInMph = speedInMph,
        odometerInMiles = odometerInMiles,
        onQuickActionClicked = {
            when(it) {
                // Each quick action maps to one view model call or sheet change; values not listed
                // here, including INSPECT, do nothing.
                QuickActionItems.ZOOM -> mapViewModel.updateViewPoint()
                QuickActionItems.LOCATE -> mapViewModel.onAdvancedLocate(onNavigate)
                QuickActionItems.MORE -> mapViewModel.updateBottomSheetState(BottomSheetContent.MoreActionSheetContent)
                QuickActionItems.DIRECTIONS -> mapViewModel.onMapEvent(MapEvent.OnDirectionEvent)
                QuickActionItems.CREATE_RELATED_ACTIVITY -> mapViewModel.updateBottomSheetState(BottomSheetContent.CreatableClassificationListContentForRelatedActivity)
                // The flag is set before show() is awaited, inside the same coroutine.
                QuickActionItems.ATTACH -> scope.launch {
                    showAttachmentsSheet = true
                    attachmentsSheetState.show()
                }
                else -> {}
            }
        },
        onOpenFloorsSheet = {
            openFloorsSheet()
        }
    )

    // The floor sheet is always composed; its visibility comes from the destructured state of
    // initializeBottomSheetDetailHeader.
    detailHeaderFloorsBottomSheet(
        showFloorsSheet,
        floorsSheetState,
        floorsSheetScreen,
        floorsSheetScope,
        mapViewModel
    )

    // A null result from getRelatedActivities is treated as false for this sheet.
    detailHeaderRelatedActivitiesSheet(
        mapViewModel.getRelatedActivities() ?: false,
        relatedActivitiesSheetState,
        relatedActivitiesSheetScaffoldState,
        relatedActivitiesSheetScope,
        mapViewModel,
        closeFloorsSheet
    )

    // Uses the same non-empty check as onAddRelatedActivities above, so the classification sheet
    // and that action follow one condition.
    detailHeaderRelatedActivitiesClassificationsSheet(
        mapViewModel.getCreateRelatedActivitiesItems()?.isNotEmpty() == true,
        relatedActivitiesClassificationsSheetState,
        relatedActivitiesClassificationsSheetScaffoldState,
        relatedActivitiesClassificationsSheetScope,
        mapViewModel,
        onNavigate,
        closeFloorsSheet
    )
}
