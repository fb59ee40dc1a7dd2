/*
 * Draws a floating card at the bottom of the map for the current selection: header badges and card
 * configuration, status icons, a primary action button and a row of quick-action icons. It also
 * hosts three bottom sheets, each shown only while a local flag is set. Data is read from
 * MapViewModel: uiState cast to CommonMapUiState, detailsHeaderState and the selected features.
 * Taps go back out as map events, bottom-sheet content updates on the view model, or the
 * navigation and result callbacks. For sheets driven by a sheet state, opening sets the flag
 * before show(), and closing awaits hide() before clearing the flag.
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.AttachmentsSheetMain
import com.welvavex.kmp.compose.ui.content.module.ui.BadgesRow
import com.welvavex.kmp.compose.ui.content.module.ui.CardConfigView
import com.welvavex.kmp.compose.ui.content.module.ui.actionButtonDetailsMap
import com.welvavex.kmp.compose.ui.screens.SingleAction
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.domainitem.toFeatureItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/**
 * Stateless holder for the composable; all state lives in the composition or in MapViewModel.
 */
object DetailHeaderFloatingWindow {
    @Composable
    fun content(
        mapViewModel: MapViewModel,
        shouldShowActions: Boolean = true,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onBackWithResult: ((result: Any?) -> Unit)?,
        onActionSelected: (String) -> Unit,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onClose: (() -> Unit)?,
        onGloballyPositioned: ((LayoutCoordinates) -> Unit)? = null,
    ) {
        // Runs on every composition and passes the documents delegate's permissions controller to
        // BindEffect before any sheet is drawn.
        BindEffect(mapViewModel.documentsFileDelegate.permissionsController)
        // Logs the view model's current bottom-sheet content each time this function recomposes.
        info("DetailHeaderFloatingWindow called -- ${mapViewModel.bottomSheetContent.value}")
        val scope = rememberCoroutineScope()

        // The saveable flag decides whether the attachments sheet is in the composition at all.
        // The sheet state drives its animation, and skipPartiallyExpanded makes it open straight
        // to full height.
        val showAttachmentsSheet = rememberSaveable { mutableStateOf(false) }
        val attachmentsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // Two independent flags: one for the GIS-feature classification sheet, which uses the
        // shared sheet state below, and one for the related-activity sheet, which receives only
        // the coroutine scope and animates itself.
        val showCreatableClassificationsSheetForGISFeature = rememberSaveable { mutableStateOf(false) }
        val showCreateRelatedActivityClassificationsSheet = rememberSaveable { mutableStateOf(false) }
        val creatableClassificationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // Assumes uiState holds a CommonMapUiState; any other type makes this cast throw. The
        // value is read once per composition, and the collected uiState two lines down is what
        // triggers recomposition when it changes.
        val mapState = mapViewModel.uiState.value as CommonMapUiState
        val mapMode by mapState.mapMode.collectAsState()
        val selectedFeatures by mapViewModel.identifyFeaturesHelper.selectedFeatures.collectAsState()
        val singleSelectedFeature = mapState.selectedFeatureItem.value
        val mapUiState = mapViewModel.uiState.collectAsState()
        val gisAssetModel = mapUiState.value.gisAssetModel
        val detailsHeader = mapViewModel.detailsHeaderState.collectAsState().value
        // Starts as true and uses plain remember, so it resets to true when the composable is
        // recreated. The effect keyed on Unit runs syncExcludedForConstruct once on entry and not
        // on recomposition, passing the holder itself so the result can be written into it. The
        // value gates the primary action button and is also passed to QuickActionsView.
        val excludedForConstruct = remember { mutableStateOf(true) }
        LaunchedEffect(Unit) {
            syncExcludedForConstruct(mapViewModel, excludedForConstruct)
        }

        // The position callback is attached to the inner content column, not to the padded outer
        // Box. Callers therefore receive the header content's coordinates. Without a callback, a
        // plain Modifier is used.
        val detailHeaderModifier = onGloballyPositioned?.let { Modifier.onGloballyPositioned(it) } ?: Modifier
        val actions = mapState.actions
        // Fills the screen inset by 16dp at the sides and 64dp at top and bottom, then pins the
        // card to the bottom centre.
        Box(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 64.dp)
                .fillMaxSize(),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Keyed on every value onCardClick reads, so the lambda is rebuilt when any of them
            // changes and stays the same instance otherwise.
            val onClick = remember(
                mapMode, gisAssetModel, mapViewModel, onNavigate, onNavigateForResult, singleSelectedFeature
            ) {
                { onCardClick(gisAssetModel, mapViewModel, onNavigate, onNavigateForResult, singleSelectedFeature, mapMode) }
            }
            // The whole card is clickable. The close, action and quick-action buttons inside it
            // handle their own taps.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(ModusTheme.colors.surfaceContainerLowest)
                    .clickable(onClick = onClick),
                contentAlignment = Alignment.TopStart,
            ) {
                // Content column
                Column(
                    modifier = detailHeaderModifier
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // With no details header, only the padded empty column is drawn inside the
                    // card, which still responds to taps.
                    detailsHeader?.let { header ->
                        Box(
                            modifier = Modifier.fillMaxWidth().align(Alignment.Start),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Badges sit above the card configuration view. The close button below
                            // is overlaid at the top-right corner of the same Box.
                            Column {
                                BadgesRow(header)
                                CardConfigView(header)
                            }

                            // Close button (if provided)
                            onClose?.let { closeCallback ->
                                ModusButton(
                                    onClick = closeCallback,
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .kmpTestTag("closeButton"),
                                    icon = Icons.Default.Clear,
                                    text = "",
                                    buttonStyle = ButtonStyle.ICON_ONLY
                                )
                            }
                        }

                        // Quick action row
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {

                            // Status icons sit at the start of the row: the unsynced marker with
                            // 8dp end padding, then the hierarchy marker with 12dp.
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ){
                                if(header.isUnsynced()) {
                                    Image(
                                        painter = painterResource(SharedRes.images.ic_unsynced),
                                        contentDescription = stringResource(SharedRes.strings.unsynced),
                                        modifier = Modifier.kmpTestTag("Unsynced Icon").padding(end = 8.dp)
                                    )
                                }
                                if(header.shouldShowHierarchy) {
                                    Image(
                                        painter = painterResource(SharedRes.images.ic_map_hierarchy),
                                        contentDescription = stringResource(SharedRes.strings.hierarchy),
                                        modifier = Modifier.padding(end = 12.dp)
                                            .kmpTestTag("subCategoryDrillDownIcon")
                                    )
                                }
                            }
                            // The weighted spacer takes all free width, pushing the action button
                            // and quick actions to the end of the row.
                            Spacer(Modifier.weight(1f))
                            // The primary button needs a non-empty action list, shouldShowActions
                            // and the synced flag all to be true. A null list is treated like an
                            // empty one.
                            if (!actions.isNullOrEmpty() && shouldShowActions && excludedForConstruct.value) {
                                // With exactly one action, the button shows that action's
                                // description and dispatches on its type. With two or more, a
                                // generic take-action button opens the action sheet instead.
                                if (actions.size == 1) {
                                    val actionDisplayItem = actions.first()
                                    val takeActionTextSmall = actionDisplayItem.description
                                    val id = actionDisplayItem.id
                                    val selectedItemType = actionDisplayItem.type
                                    val modifier = Modifier.clip(RoundedCornerShape(100.dp))
                                    val buttonSize = ButtonSize.X_SMALL
                                    // The type and id are not keys, but both derive from
                                    // actionDisplayItem, which is a key. A new action item
                                    // therefore rebuilds the lambda.
                                    val onClick: () -> Unit = remember(
                                        actionDisplayItem,
                                        scope,
                                        showCreatableClassificationsSheetForGISFeature,
                                        creatableClassificationSheetState,
                                        showCreateRelatedActivityClassificationsSheet,
                                        selectedFeatures,
                                        onSaveFeatures,
                                        onBackWithResult,
                                        mapViewModel,
                                        onNavigate,
                                        onNavigateForResult
                                    ) {
                                        {
                                            // CREATE_RELATED_ACTIVITY only sets a flag, because
                                            // that sheet animates itself. GISFEATURE needs a
                                            // coroutine because show() suspends, and the flag is
                                            // set first so the sheet is composed before it
                                            // animates.
                                            when (selectedItemType) {
                                                "CREATE_RELATED_ACTIVITY" -> showCreateRelatedActivityClassificationsSheet.value = true
                                                "GISFEATURE" -> {
                                                    scope.launch {
                                                        showCreatableClassificationsSheetForGISFeature.value = true
                                                        creatableClassificationSheetState.show()
                                                    }
                                                }

                                                "ADD_CHILD_MODE" -> {
                                                    // ADD_CHILD_MODE prefers onSaveFeatures with the
                                                    // selected features. Otherwise it returns the
                                                    // gisAssetModel read from uiState at tap time rather
                                                    // than the value captured at composition. If both
                                                    // callbacks are null, the tap does nothing.
                                                    when {
                                                        onSaveFeatures != null -> onSaveFeatures.invoke(selectedFeatures)
                                                        onBackWithResult != null -> onBackWithResult.invoke(
                                                            (mapViewModel.uiState.value as CommonMapUiState).gisAssetModel
                                                        )
                                                    }
                                                }

                                                else -> {
                                                    // Any other type is sent to the view model as a
                                                    // domain-item action by id, with onNavigate as right
                                                    // and onNavigateForResult as left.
                                                    mapViewModel.onMapEvent(
                                                        MapEvent.DomainItemActionEvent(
                                                            id,
                                                            right = onNavigate,
                                                            left = onNavigateForResult
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }

                                    SingleAction(
                                        takeActionTextSmall,
                                        modifier,
                                        true,
                                        buttonSize,
                                        onClick
                                    )
                                } else {
                                    // The label is resolved from shared string resources here
                                    // because the choice among several actions happens in the
                                    // sheet.
                                    val takeActionTextSmall = text(SharedRes.strings.take_action)
                                    val showMoreActionsCallback = remember(mapViewModel, onActionSelected) {
                                        {
                                            info("Take Action clicked")
                                            // Replaces the view model's bottom-sheet content with
                                            // the action sheet. The chosen action is reported
                                            // through onActionSelected, not handled in this file.
                                            mapViewModel.updateBottomSheetState(
                                                BottomSheetContent.ActionSheetContent(
                                                    false, onActionSelected
                                                )
                                            )
                                        }
                                    }
                                    val modifier = Modifier.clip(RoundedCornerShape(100.dp))
                                    val buttonSize = ButtonSize.X_SMALL

                                    SingleAction(
                                        takeActionTextSmall,
                                        modifier,
                                        true,
                                        buttonSize,
                                        showMoreActionsCallback
                                    )
                                }
                            }
                            // Maps each quick-action tap to a view model call. Item kinds not
                            // listed fall into the empty else branch and are ignored.
                            val onQuickActionItemClicked: (QuickActionItems) -> Unit = remember(
                                mapViewModel,
                                onNavigate,
                                scope,
                                attachmentsSheetState,
                                showAttachmentsSheet
                            ) {
                                { action: QuickActionItems ->
                                    when (action) {
                                        QuickActionItems.ZOOM -> mapViewModel.updateViewPoint()
                                        QuickActionItems.LOCATE -> mapViewModel.onAdvancedLocate(onNavigate)
                                        QuickActionItems.MORE -> mapViewModel.updateBottomSheetState(
                                            BottomSheetContent.MoreActionSheetContent
                                        )

                                        QuickActionItems.DIRECTIONS -> mapViewModel.onMapEvent(MapEvent.OnDirectionEvent)
                                        // This path opens the related-activity list through the
                                        // view model's bottom-sheet content. It does not use the
                                        // local related-activity flag that the single-action
                                        // button sets.
                                        QuickActionItems.CREATE_RELATED_ACTIVITY -> mapViewModel.updateBottomSheetState(
                                            BottomSheetContent.CreatableClassificationListContentForRelatedActivity
                                        )
                                        // Launched in the remembered scope because show()
                                        // suspends; the flag is set first so the sheet exists when
                                        // it animates.
                                        QuickActionItems.ATTACH -> scope.launch {
                                            showAttachmentsSheet.value = true
                                            attachmentsSheetState.show()
                                        }
                                        else -> {}
                                    }
                                }
                            }
                            // Drawn after the action button in the same row, so quick actions sit
                            // at the far end.
                            QuickActionsView(
                                header,
                                shouldShowActions,
                                excludedForConstruct.value,
                                onQuickActionItemClicked
                            )
                        }
                    }
                }
            }
        }

        // The sheets are composed after the card, outside its Box, and are present only while
        // their flags are true.
        if (showCreatableClassificationsSheetForGISFeature.value) {
            mapViewModel.creatableClassificationSheetDelegate.CreatableClassificationsSheet(
                mapViewModel.createDomainItemHelper,
                creatableClassificationSheetState,
                onActivitySelected = remember(
                    mapViewModel,
                    scope,
                    creatableClassificationSheetState,
                    showCreatableClassificationsSheetForGISFeature,
                    selectedFeatures
                ) {
                    { activityType: ActivityTypeDisplayItem ->
                        mapViewModel.onCreateActivityTrackAnalytics(
                            activityType.classificationDisplayCode
                                    + " - " +
                                    activityType.classificationLabel
                        )
                        // Closing and creating run as two separate coroutines. Activity creation
                        // therefore does not wait for the hide animation, and the flag is cleared
                        // only after hide() returns. The analytics label above joins code and
                        // label, so code "PM" with label "Pump" gives "PM - Pump".
                        scope.launch {
                            creatableClassificationSheetState.hide()
                            showCreatableClassificationsSheetForGISFeature.value = false
                        }
                        scope.launch { createActivityFromType(mapViewModel, activityType, selectedFeatures) }
                    }
                },
                onDismiss = remember(scope, creatableClassificationSheetState, showCreatableClassificationsSheetForGISFeature) {
                    {
                        // Dismiss awaits the hide animation before removing the sheet from the
                        // composition, so the sheet does not vanish mid-animation.
                        scope.launch {
                            creatableClassificationSheetState.hide()
                            showCreatableClassificationsSheetForGISFeature.value = false
                        }
                    }
                },
                false,
                true
            )
        }


        if (showCreateRelatedActivityClassificationsSheet.value) {
            // The coroutine scope is passed in, and the sheet handles its own hiding. Dismissal
            // here only clears the flag.
            mapViewModel.creatableClassificationSheetDelegate.CRAClassificationSheet(
                mapViewModel.identifyFeaturesHelper.createDomainItemHelper,
                scope,
                onCreateRelatedActivity = remember(mapViewModel) {
                    { classificationCode: String ->
                        mapViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent.invoke(
                            IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
                                classificationCode,
                                mapViewModel.identifyFeaturesHelper.createDomainItemHelper.getRelatedActivityAttributeColumnName(
                                    classificationCode
                                )
                            )
                        )
                    }
                },
                onDismiss = remember(showCreateRelatedActivityClassificationsSheet) {
                    {
                        showCreateRelatedActivityClassificationsSheet.value = false
                    }
                }
            )
        }

        if (showAttachmentsSheet.value) {
            // The trailing Unit gives the lambda the type () -> Unit whatever openMainBottomSheet
            // returns. This lambda does not clear showAttachmentsSheet.
            val onBackToFormSheet = remember(mapViewModel) {
                {
                    mapViewModel.openMainBottomSheet()
                    Unit
                }
            }
            // scope.launch returns a Job, so the explicit Unit makes the lambda () -> Unit rather
            // than () -> Job.
            val onDismiss = remember(scope, attachmentsSheetState, showAttachmentsSheet) {
                {
                    scope.launch {
                        attachmentsSheetState.hide()
                        showAttachmentsSheet.value = false
                    }
                    Unit
                }
            }
            AttachmentsSheetMain(
                scope = scope,
                sheetState = attachmentsSheetState,
                mapViewModel = mapViewModel,
                onNavigateForResult = onNavigateForResult,
                onBackToFormSheet = onBackToFormSheet,
                onDismiss = onDismiss
            )
        }
    }

    /**
     * Builds the quick-action icon row from the header's quick-action config. Actions are ordered
     * by their order field and reduced to display names. If the row would overflow, the last slot
     * goes to a More button.
     */
    @Composable
    private fun QuickActionsView(
        detailsHeader: DetailsHeader,
        shouldShowActions: Boolean,
        isOpenInWebEnabled: Boolean,
        onQuickActionItemClicked: (QuickActionItems) -> Unit
    ) {
        // The flag passed as isOpenInWebEnabled is the synced excludedForConstruct value from the
        // caller.
        val quickActionConfig = detailsHeader.getQuickActionConfig(isOpenInWebEnabled)
        val moreActions = quickActionConfig.detailActions
            .sortedBy { it.order }
            .map { it.action }
            .toMutableList()
            .apply {
                // When actions are hidden, every entry equal to "Attach" is removed. The match is
                // exact and case-sensitive.
                if (!shouldShowActions) {
                    removeAll { it == "Attach" }
                }
            }
        // If nothing is left after filtering, no row is drawn at all.
        if (moreActions.isNotEmpty()) {
            val maxVisibleButtons = MaxVisibleActionButton.MINIMIZED_VIEW.itemCount

            // If all names fit, all are shown and More is omitted. Otherwise one slot is kept for
            // More. With an itemCount of 4, six names show three plus More, while four names show
            // all four with no More.
            val visibleMoreActions = if (maxVisibleButtons >= moreActions.size) {
                moreActions
            } else {
                moreActions.take(maxVisibleButtons - 1)
            }

            // True only when names were cut off, because visibleMoreActions is either the full
            // list or a shorter prefix.
            val showMoreButton = moreActions.size > visibleMoreActions.size
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Names missing from actionButtonDetailsMap are skipped without an icon, but they
                // still used up a visible slot, so the row can hold fewer icons than the limit.
                visibleMoreActions.forEach { actionName ->
                    val actionDetail = actionButtonDetailsMap[actionName] ?: return@forEach
                    val onClick = remember(onQuickActionItemClicked, actionDetail) {
                        { onQuickActionItemClicked(actionDetail.item) }
                    }
                    RoundedImageButton(
                        painter = painterResource(actionDetail.imageResource),
                        size = 32.dp,
                        label = actionDetail.text,
                        onClick = onClick
                    )
                }
                if (showMoreButton) {
                    // The More button appears only if the map has an entry under MORE's display
                    // name. Tapping it sends MORE, which opens the more-actions sheet in the
                    // caller's handler.
                    actionButtonDetailsMap[QuickActionItems.MORE.displayName]?.let { moreAction ->
                        val onClick = remember(onQuickActionItemClicked, moreAction) {
                            { onQuickActionItemClicked(moreAction.item) }
                        }
                        RoundedImageButton(
                            painter = painterResource(moreAction.imageResource),
                            size = 32.dp,
                            label = moreAction.text,
                            onClick = onClick
                        )
                    }
                }
            }
        }
    }

    /**
     * Picks one of three navigation targets in a fixed order. In GIS feature mode with an asset,
     * the asset is converted to a FeatureItem and its detail screen opens. Otherwise a single
     * selected feature opens its detail screen. Failing both, the domain item detail screen opens.
     * For example, GIS mode with a null asset but a selected feature takes the second branch.
     */
    private fun onCardClick(
        gisAssetModel: GisAssetModel?,
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        singleSelectedFeature: FeatureItem?,
        mapMode: MapMode
    ) {
        if (mapMode == MapMode.GIS_FEATURE_MAP_MODE && gisAssetModel != null) {
            val tempFeatureItem = gisAssetModel.toFeatureItem()
            mapViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent.invoke(
                IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen(
                    tempFeatureItem,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult
                )
            )
        } else if (singleSelectedFeature != null) {
            mapViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent.invoke(
                IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen(
                    singleSelectedFeature,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult
                )
            )
        } else {
            // Reached when neither a GIS asset in GIS mode nor a single selected feature is
            // available. Only onNavigate is passed on this path.
            mapViewModel.navigateToDomainItemDetailScreen(onNavigate)
        }
    }
}
