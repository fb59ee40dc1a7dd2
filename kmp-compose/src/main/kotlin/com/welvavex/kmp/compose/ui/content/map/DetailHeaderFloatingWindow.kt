/*
 * Draws a floating card near the bottom of the map that sums up the current selection and turns
 * taps into navigation, action sheets and classification or attachment sheets. The content
 * composable reads the map view model's UI state, selected features and details header, then lays
 * out badges, status icons, a primary action button and a row of quick-action icons built by
 * QuickActionsView. Taps either call the view model directly or set saveable Boolean flags, and
 * each flag, while true, composes a modal sheet after the card. The card's click handlers and
 * those sheets share three flags and two sheet states.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.MaxVisibleActionButton
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.module.ui.AttachmentsSheetMain
import com.welvavex.kmp.compose.ui.content.module.ui.BadgesRow
import com.welvavex.kmp.compose.ui.content.module.ui.CardConfigView
import com.welvavex.kmp.compose.ui.content.module.ui.actionButtonDetailsMap
import com.welvavex.kmp.compose.ui.screens.SingleAction
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/**
 * Holds no fields of its own; all state the card keeps is Compose state created inside content.
 */
object DetailHeaderFloatingWindow
{
    // onBackWithResult, onSaveFeatures, onClose and onGloballyPositioned may be null. A null
    // onClose hides the close button, and a null onGloballyPositioned leaves the column's modifier
    // plain. shouldShowActions gates both the primary action button and the Attach quick action.
    @Composable
    fun content(
        mapViewModel: MapViewModel,
        shouldShowActions: Boolean = true,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (suspend (String) -> Any?),
        onBackWithResult:((Any?) -> Unit)?,
        onActionSelected: (String) -> Unit,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onClose: (() -> Unit)?,
        onGloballyPositioned: ((LayoutCoordinates) -> Unit)? = null,
    )
    {
        // Called on every composition with the documents delegate's permissions controller, ahead
        // of the attachments sheet that gets the same view model.
        BindEffect(mapViewModel.documentsFileDelegate.permissionsController)
        // Logs on every recomposition, not only the first, so it fires whenever any state read in
        // this function changes.
        info("DetailHeaderFloatingWindow called -- ${mapViewModel.bottomSheetContent.value}")
        // One scope tied to this composition runs every sheet show and hide call and the feature
        // update; its coroutines are cancelled when the card leaves composition.
        val scope = rememberCoroutineScope()

        // The sheet flags use rememberSaveable, so a sheet that was open is composed again after
        // activity recreation.
        val showAttachmentsSheet = rememberSaveable { mutableStateOf(false) }
        // With skipPartiallyExpanded the sheet only moves between hidden and fully expanded.
        val attachmentSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // Gates the GIS-feature classification sheet and is handed, with the sheet state, to the
        // show and hide helpers.
        val showCreatableClassificationsSheetForGISFeature =
            rememberSaveable { mutableStateOf(false) }

        // Only the CREATE_RELATED_ACTIVITY single action sets this; the quick action of the same
        // name opens a view-model bottom sheet instead.
        val showCreateRelatedActivityClassificationsSheet =
            rememberSaveable { mutableStateOf(false) }

        // The show helper, both hide helpers and the sheet itself all take this one state object.
        val creatableClassificationSheetState =
            rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // The collectAsState read of the same flow further down is what recomposes this function
        // and refreshes this value.
        val mapUiState = mapViewModel.uiState.value
        // Collected so the card's click lambda, rebuilt on each recomposition, sees the current
        // mode.
        val mapMode by mapUiState.mapMode.collectAsState()
        // Kept as a State rather than its value, so the ADD_CHILD_MODE action and the feature
        // update read the selection when they run.
        val selectedFeatures = mapViewModel.identifyFeaturesHelper.selectedFeatures.collectAsState()

        // Read once per composition; it decides the second branch of the card's click handler.
        val singleSelectedFeature = mapUiState.selectedFeatureItem.value

        // Together with mapMode, this decides whether a tap builds a FeatureItem from the GIS
        // asset.
        val gisAssetModel = mapViewModel.uiState.collectAsState().value.gisAssetModel

        // A null header leaves the card empty but still clickable, because the header content
        // below sits inside let.
        val detailsHeader = mapViewModel.detailsHeaderState.collectAsState().value

        // This starts true, so actions are shown until OpenInWebappExclusionUpdate changes it. The
        // LaunchedEffect keyed on Unit runs once each time this function enters composition, not
        // on every recomposition.
        val excludedForConstruct = remember { mutableStateOf(true) }
        LaunchedEffect(Unit){OpenInWebappExclusionUpdate(mapViewModel,excludedForConstruct)()}

        // Falls back to a bare Modifier, so the Column chain below is built the same way whether
        // or not a callback was given.
        val onLayoutModifier = if(onGloballyPositioned!= null) {
            Modifier.onGloballyPositioned(onGloballyPositioned)
        } else {
            Modifier
        }

        // Insets 64dp at top and bottom and 16dp at the sides, then pins the card to the bottom
        // centre, so the card floats above the lower edge at its own wrapped height.
        Box(
            modifier = Modifier
                .padding(top = 64.dp, start = 16.dp, end = 16.dp, bottom = 64.dp).fillMaxSize(),
            contentAlignment = Alignment.BottomCenter
        ) {
            // clip comes before background and clickable, so both the fill and the click ripple
            // follow the 8dp rounded corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(ModusTheme.colors.surfaceContainerLowest)
                    .clickable {
                        // Tap routing has a fixed priority: a GIS asset in GIS feature mode comes
                        // first, then a single selected feature, and otherwise the view model's
                        // domain item. For example, in GIS mode with gisAssetModel null, a
                        // selected feature is opened instead.
                        if (mapMode == MapMode.GIS_FEATURE_MAP_MODE && gisAssetModel != null)
                        {
                            // Builds a temporary FeatureItem so GIS assets use the same detail
                            // navigation event as identified features; the geometry is parsed
                            // again from its string form.
                            val tempFeatureItem = FeatureItem(
                                featureId = gisAssetModel.featureId.toString(),
                                layerName = gisAssetModel.featureLayerName,
                                description = gisAssetModel.featureDescription.toString(),
                                displayName = gisAssetModel.displayName.toString(),
                                mapGeometry = MapGeometry.parseJsonGeometry(gisAssetModel.geometry.toString())
                            )
                            mapViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent(
                                IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen(
                                    tempFeatureItem,
                                    onNavigate = onNavigate,
                                    onNavigateForResult = onNavigateForResult
                                )
                            )
                        }
                        else
                        if (singleSelectedFeature != null)
                        {
                            mapViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent(
                                IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen(
                                    singleSelectedFeature,
                                    onNavigate = onNavigate,
                                    onNavigateForResult = onNavigateForResult
                                )
                            )
                        }
                        else
                        {
                            // Used when there is neither a GIS asset nor a single selected
                            // feature; the view model picks the domain item to open.
                            mapViewModel.navigateToDomainItemDetailScreen(onNavigate)
                        }
                    },
                contentAlignment = Alignment.TopStart
            )
            {
                // The callback modifier comes before padding in this chain, so the coordinates
                // reported to the caller cover the column including its padding.
                Column(
                    modifier = onLayoutModifier
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {

                    detailsHeader?.let { header ->

                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.Start),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Badges and configured card fields stack in their own Column, so the
                            // close button can sit over the top-right corner of the same Box.
                            Column {
                                BadgesRow(header)
                                CardConfigView(header)
                            }
                            if(onClose != null) {
                                // Empty text with the ICON_ONLY style shows only the clear icon,
                                // and a click on it calls onClose.
                                ModusButton(
                                    "",
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .kmpTestTag("closeButton"),
                                    leftIcon = Icons.Default.Clear,
                                    style = ButtonStyle.ICON_ONLY,
                                    onClick = onClose
                                )
                            }
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The status icons group at the left, and each one shows only when its
                            // header flag is true.
                            Row {
                                if (header.isUnsynced) {
                                    Image(
                                        painter = painterResource(SharedRes.images.ic_unsynced),
                                        contentDescription = stringResource(SharedRes.strings.unsynced),
                                        modifier = Modifier
                                            .kmpTestTag("Unsynced Icon")
                                            .padding(end = 8.dp)
                                    )
                                }

                                if (header.shouldShowHierarchy) {
                                    Image(
                                        painter = painterResource(SharedRes.images.ic_map_hierarchy),
                                        contentDescription = stringResource(SharedRes.strings.hierarchy),
                                        modifier = Modifier
                                            .padding(end = 12.dp)
                                            .kmpTestTag("subCategoryDrillDownIcon")
                                    )
                                }
                            }

                            // The weighted spacer takes all free width and pushes the action
                            // button and quick actions to the right end.
                            Spacer(modifier = Modifier.weight(1f))

                            // Read from the snapshot taken at the top of the function, so it
                            // changes only when this function recomposes.
                            val actions = mapUiState.actions
                            // All three conditions must hold; excludedForConstruct is the value
                            // OpenInWebappExclusionUpdate may switch off.
                            if (!actions.isNullOrEmpty() &&
                                shouldShowActions &&
                                excludedForConstruct.value
                            ) {
                                // A single action gets its own labelled button dispatched by type;
                                // two or more become one Take Action button that opens the action
                                // sheet.
                                if (actions.size == 1) {
                                    val action = actions.first()
                                    // The label falls back to the action name when the action has
                                    // no description.
                                    SingleAction(
                                        action.description ?: action.name,
                                        modifier = Modifier.clip(RoundedCornerShape(100.dp)),
                                        size = ButtonSize.X_SMALL,
                                        onClick = {
                                            when (action.type) {
                                                "CREATE_RELATED_ACTIVITY" -> {
                                                    // Only sets the flag; the related-activity sheet
                                                    // appears on the next recomposition.
                                                    showCreateRelatedActivityClassificationsSheet.value =
                                                        true
                                                }

                                                "GISFEATURE" -> {
                                                    // Hands the shared sheet state and its gating flag
                                                    // to the helper inside the composition scope; the
                                                    // GIS classification sheet below is composed while
                                                    // that flag is true.
                                                    scope.launch {
                                                        ShowCreatableClassificationsSheet(
                                                            creatableClassificationSheetState,
                                                            showCreatableClassificationsSheetForGISFeature
                                                        )()
                                                    }
                                                }

                                                "ADD_CHILD_MODE" -> {
                                                    // invoke returns Unit when onSaveFeatures is
                                                    // present, so the elvis branch runs only when it is
                                                    // null. Then, if onBackWithResult is present, the
                                                    // GIS asset is passed back.
                                                    onSaveFeatures?.invoke(selectedFeatures.value)
                                                        ?: kotlin.run {
                                                            if(onBackWithResult != null) {
                                                                // Reads uiState again at click time instead of using
                                                                // the gisAssetModel captured during composition.
                                                                val uiState =
                                                                    mapViewModel.uiState.value
                                                                onBackWithResult(uiState.gisAssetModel)
                                                            }
                                                        }
                                                }

                                                else -> {
                                                    // Any other type goes to the view model by action
                                                    // id, along with both navigation callbacks.
                                                    mapViewModel.onMapEvent(
                                                        MapEvent.DomainItemActionEvent(
                                                            action.id,
                                                            onNavigate,
                                                            onNavigateForResult
                                                        )
                                                    )
                                                }

                                            }
                                        }
                                    )
                                } else {
                                    // The chosen action comes back to the caller through
                                    // onActionSelected, which is passed into the action sheet
                                    // content.
                                    SingleAction(
                                        text(SharedRes.strings.take_action),
                                        modifier = Modifier.clip(RoundedCornerShape(100.dp)),
                                        size = ButtonSize.X_SMALL,
                                        onClick = {
                                            info("Take Action clicked")
                                            mapViewModel.updateBottomSheetState(
                                                BottomSheetContent.ActionSheetContent(
                                                    false,
                                                    onActionSelected
                                                )
                                            )
                                        }
                                    )
                                }
                            }

                            // excludedForConstruct also serves as the open-in-web flag, so one
                            // value controls both the primary action button and which quick-action
                            // config is loaded.
                            QuickActionsView(
                                header,
                                shouldShowActions,
                                excludedForConstruct.value
                            ) {
                                // Only the listed items do anything; the else branch ignores every
                                // other QuickActionItems value.
                                when (it) {
                                    QuickActionItems.ZOOM -> {
                                        mapViewModel.updateViewPoint()
                                    }

                                    QuickActionItems.LOCATE -> {
                                        mapViewModel.onAdvancedLocate(onNavigate)
                                    }

                                    QuickActionItems.MORE -> {
                                        mapViewModel.updateBottomSheetState(
                                            BottomSheetContent.MoreActionSheetContent
                                        )
                                    }

                                    QuickActionItems.DIRECTIONS -> {
                                        mapViewModel.onMapEvent(MapEvent.OnDirectionEvent)
                                    }

                                    // Unlike the single action of the same type, this opens a
                                    // view-model bottom sheet rather than the local
                                    // related-activity sheet.
                                    QuickActionItems.CREATE_RELATED_ACTIVITY -> {
                                        mapViewModel.updateBottomSheetState(BottomSheetContent.CreatableClassificationListContentForRelatedActivity)
                                    }


                                    // Opens the attachments sheet through the shared sheet state
                                    // and its gating flag.
                                    QuickActionItems.ATTACH -> {
                                        scope.launch {
                                            ShowAttachmentsSheet(
                                                attachmentSheetState,
                                                showAttachmentsSheet
                                            )()
                                        }
                                    }


                                    else -> {}

                                }
                            }
                        }
                    }

                }
            }
        }

        if (showCreatableClassificationsSheetForGISFeature.value) {
            // Uses the view model's own createDomainItemHelper and filters classifications for a
            // GIS asset. The analytics label joins the code and the label, so code A1 with label
            // Pothole gives "A1 - Pothole".
            mapViewModel.creatableClassificationSheetDelegate.CreatableClassificationsSheet(
                createDomainItemHelper = mapViewModel.createDomainItemHelper,
                sheetState = creatableClassificationSheetState,
                onOptionSelected = { creatableItem ->
                    mapViewModel.onCreateActivityTrackAnalytics(
                        "${creatableItem.classificationDisplayCode} - ${creatableItem.classificationLabel}"
                    )
                    scope.launch {
                        // The hide and the feature update are launched as two separate coroutines,
                        // so the update starts without waiting for the hide to finish.
                        HideCreatableClassificationsSheet(
                            creatableClassificationSheetState,
                            showCreatableClassificationsSheetForGISFeature
                        )()
                    }
                    scope.launch {
                        // Gets the selectedFeatures State, so it reads whatever selection exists
                        // when the coroutine runs.
                        UpdatePerformActionOnSelectedFeatures(mapViewModel, creatableItem, selectedFeatures)()
                    }
                },
                onClose = {
                    scope.launch {
                        // Closing uses the Alt hide helper, which is separate from the one run
                        // after a selection.
                        HideCreatableClassificationsSheetAlt(
                            creatableClassificationSheetState,
                            showCreatableClassificationsSheetForGISFeature
                        )()
                    }
                },
                filterClassificationsForGISAsset = true
            )
        }

        // This sheet is removed only when onSheetClose resets the flag; a classification click
        // does not hide it.
        if (showCreateRelatedActivityClassificationsSheet.value) {
            // Uses the identify helper's createDomainItemHelper both as the sheet's source and to
            // find the attribute column for the clicked code; a click fires
            // OnCreateRelatedActivityEvent with that code and column name.
            mapViewModel.creatableClassificationSheetDelegate.CRAClassificationSheet(
                createDomainItemHelper = mapViewModel.identifyFeaturesHelper.createDomainItemHelper,
                scope = scope,
                onClick = { code ->
                    mapViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent.invoke(
                        IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
                            code,
                            mapViewModel.identifyFeaturesHelper.createDomainItemHelper.getRelatedActivityAttributeColumnName(
                                code
                            )
                        )
                    )

                },
                onSheetClose = { showCreateRelatedActivityClassificationsSheet.value = false }

            )
        }

        // Choosing an attachment opens the view model's main bottom sheet; the local flag is
        // handed to the hide helper only from onClose.
        if (showAttachmentsSheet.value) {
            AttachmentsSheetMain(
                scope = scope,
                attachmentsSheetState = attachmentSheetState,
                mapViewModel = mapViewModel,
                onNavigateForResult = onNavigateForResult,
                onSelect = { mapViewModel.openMainBottomSheet() },
                onClose = {
                    scope.launch {
                        HideAttachmentsSheet(
                            attachmentSheetState,
                            showAttachmentsSheet
                        )()
                    }
                },
            )
        }
    }

    // Turns the header's quick-action config into at most MINIMIZED_VIEW.itemCount icon buttons,
    // keeps the last slot for More when they do not all fit, and reports the clicked item's
    // QuickActionItems value.
    @Composable
    private fun QuickActionsView(
        header: DetailsHeader,
        shouldShowActions: Boolean,
        isOpenInWebEnabled: Boolean,
        onQuickActionItemClicked: (QuickActionItems) -> Unit
    ) {
        // Sorts by sortOrder, then keeps only the action keys; the list is mutable so Attach can
        // be removed below.
        val quickActions =
            header.getQuickActionConfig(isOpenInWebEnabled).detailActions
                .sortedBy { it.sortOrder }.map { it.action }.toMutableList()

        // When actions are hidden, every entry equal to the exact string Attach is removed.
        if (!shouldShowActions) {
            quickActions.removeAll {
                it == "Attach"
            }
        }

        if (quickActions.isNotEmpty()) {
            val maxVisibleButton = MaxVisibleActionButton.MINIMIZED_VIEW.itemCount
            // With an itemCount of 4, five actions show the first three plus More, while four
            // actions show all four and no More.
            val visibleActions =
                if (maxVisibleButton >= quickActions.size)
                    quickActions
                else
                    quickActions.take(maxVisibleButton - 1)

            // True only when take ran, because only then is visibleActions shorter than
            // quickActions.
            val isMore = quickActions.size > visibleActions.size

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Keys missing from actionButtonDetailsMap are skipped but still count toward the
                // visible limit, so fewer buttons than the limit can appear.
                visibleActions.forEach { action ->

                    val details = actionButtonDetailsMap[action] ?: return@forEach

                    RoundedImageButton(
                        buttonImage = painterResource(details.imageResource),
                        buttonSize = 32.dp,
                        contentDescription = details.text,
                        onClick = { onQuickActionItemClicked(details.item) }
                    )
                }

                if (isMore) {
                    // The More button is looked up by its display name; if the map lacks that key,
                    // no More button is drawn even when actions overflow.
                    actionButtonDetailsMap[QuickActionItems.MORE.displayName]?.let { details ->

                        RoundedImageButton(
                            buttonImage = painterResource(details.imageResource),
                            buttonSize = 32.dp,
                            contentDescription = details.text,
                            onClick = { onQuickActionItemClicked(details.item) }
                        )
                    }
                }
            }
        }
    }

}
