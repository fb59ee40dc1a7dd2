/*
 * Draws a floating card near the bottom of the map that shows the selected item's details header,
 * its domain-item actions and a row of quick-action icons. It also hosts up to three modal sheets:
 * attachments, creatable classifications and create-related-activity classifications. The card
 * reads state from the MapViewModel: uiState, mapMode, selectedFeatures and detailsHeaderState.
 * Taps are sent back as map events, identify-feature events, bottom-sheet updates or the
 * navigation callbacks the caller passed in. Each sheet is composed only while its own saveable
 * flag is true, and the handlers in the card are what set those flags.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.MaxVisibleActionButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.BadgesRow
import com.welvavex.kmp.compose.ui.content.module.ui.CardConfigView
import com.welvavex.kmp.compose.ui.content.module.ui.actionButtonDetailsMap
import com.welvavex.kmp.compose.ui.content.module.ui.AttachmentsSheetMain
import com.welvavex.kmp.compose.ui.screens.SingleAction
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.launch

/**
 * Stateless holder for the composables. All state lives in the passed MapViewModel or in
 * remembered values inside content.
 */
object DetailHeaderFloatingWindow {
    /**
     * Builds the card and its sheets. onSaveFeatures and onBackWithResult are alternatives for the
     * ADD_CHILD_MODE action; when both are null, that action does nothing. onGloballyPositioned,
     * when given, reports the coordinates of the inner content column rather than the whole card.
     */
    @Composable
    fun content(
        mapViewModel: MapViewModel,
        shouldShowActions: Boolean = true,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onBackWithResult: ((Any?) -> Unit)?,
        onActionSelected: (String) -> Unit,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onClose: (() -> Unit)?,
        onGloballyPositioned: ((LayoutCoordinates) -> Unit)? = null
    ) {
        // The documents file delegate's permissions controller is bound here, in the composition
        // of this window, so the attachment flow started from the ATTACH quick action can use it.
        val filesPermissionsController = mapViewModel.documentsFileDelegate.permissionsController
        BindEffect(permissionsController = filesPermissionsController)
        // Logs the current bottom sheet content on every recomposition, not only on first display.
        info("DetailHeaderFloatingWindow called -- " + mapViewModel.bottomSheetContent.value)
        val scope = rememberCoroutineScope()
        // rememberSaveable keeps each sheet flag across configuration changes. The matching
        // SheetState objects are created with remember-style APIs beside them.
        var showAttachmentsSheet by rememberSaveable { mutableStateOf(false) }
        // Passing true skips the partially expanded state, so the sheet opens fully or not at all.
        val attachmentsSheetState = rememberModalBottomSheetState(true)
        var showCreatableClassificationsSheet by rememberSaveable { mutableStateOf(false) }
        var showCreateRelatedActivityClassificationsSheet by rememberSaveable { mutableStateOf(false) }
        val creatableClassificationSheetState = rememberModalBottomSheetState(true)
        // Reads the current value without subscribing, and requires uiState to hold a
        // CommonMapUiState; any other type throws ClassCastException here.
        val uiState: CommonMapUiState = mapViewModel.uiState.value as CommonMapUiState
        val mapMode by uiState.mapMode.collectAsState()
        val selectedFeatures by mapViewModel.identifyFeaturesHelper.selectedFeatures.collectAsState()
        // Collecting uiState as state is what recomposes this window when the ui state object is
        // replaced. gisAssetModel below is read through this subscription.
        val mapState = mapViewModel.uiState.collectAsState()
        // Read once per composition. Click handlers below capture this value, so they act on the
        // feature selected when the card was last composed.
        val singleSelectedFeature = uiState.selectedFeatureItem.value
        val gisAssetModel = (mapState.value as CommonMapUiState).gisAssetModel
        val detailsHeader by mapViewModel.detailsHeaderState.collectAsState()
        // Plain remember, not saveable, so after recreation the value restarts at true until the
        // LaunchedEffect below finishes again.
        var excludedForConstruct by remember { mutableStateOf(true) }
        // Keyed on the selected asset and feature, so this reruns whenever the selection changes.
        // Until the first run finishes, excludedForConstruct stays true, which shows actions and
        // enables open-in-web. The result
        // is true when the account is not mobile-excluded and its cityworksUsername is blank or
        // equals the current user. A view model that is not a FieldMapViewModel gives a null
        // account, which also yields true.
        LaunchedEffect(gisAssetModel, singleSelectedFeature) {
            val currentUsername = mapViewModel.getCurrentUsername()
            val accountVO = (mapViewModel as? FieldMapViewModel)?.getAccountVOForAsset()
            // Worked example: account not excluded, cityworksUsername "a", current user "b". The
            // inner check is true, so the result is false, which hides the domain actions and
            // disables open-in-web.
            excludedForConstruct =
                !(accountVO?.mobileExcludedAccount == true || (!accountVO?.cityworksUsername.isNullOrBlank() && accountVO?.cityworksUsername != currentUsername))
        }
        // Falls back to an empty Modifier so the Column below can always chain padding onto it.
        val modifier = onGloballyPositioned?.let { Modifier.onGloballyPositioned(it) } ?: Modifier
        // The outer box fills the screen minus 16dp at the sides and 64dp at top and bottom, and
        // aligns the card to the bottom centre, so the card floats 64dp above the bottom edge.
        Box(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 64.dp)
                .fillMaxSize(),
            contentAlignment = Alignment.BottomCenter
        ) {
            // The whole card is one click target. Buttons inside it handle their own clicks, so
            // only taps outside those buttons open a detail screen.
            Box(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(ModusTheme.colors.surfaceContainerLowest)
                    .clickable(
                        onClick = {
                            when {
                                // Checked first, so GIS feature mode wins over a single selected
                                // feature. If the asset model is null in that mode, the next
                                // branches decide instead. A temporary FeatureItem is built from
                                // the asset's fields, with geometry parsed from the asset
                                // geometry's string form.
                                mapMode == MapMode.GIS_FEATURE_MAP_MODE && gisAssetModel != null -> {
                                    // GIS Feature mode
                                    val tempFeatureItem = FeatureItem(
                                        objectId = gisAssetModel.featureId.toString(),
                                        domainItemName = gisAssetModel.featureLayerName,
                                        description = gisAssetModel.featureDescription.toString(),
                                        displayName = gisAssetModel.displayName.toString(),
                                        mapGeometry = MapGeometry.parseJsonGeometry(gisAssetModel.geometry.toString())
                                    )
                                    mapViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent(
                                        IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen(
                                            selectedFeature = tempFeatureItem,
                                            onNavigate = onNavigate,
                                            onNavigateForResult = onNavigateForResult
                                        )
                                    )
                                }

                                // Reached outside GIS mode, or in GIS mode without an asset. It
                                // opens the detail screen for the feature captured at composition.
                                singleSelectedFeature != null -> {
                                    mapViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent(
                                        IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen(
                                            selectedFeature = singleSelectedFeature,
                                            onNavigate = onNavigate,
                                            onNavigateForResult = onNavigateForResult
                                        )
                                    )

                                }

                                else -> {
                                    // DefaultMap mode or fallback
                                    mapViewModel.navigateToDomainItemDetailScreen(onNavigate)
                                }
                            }
                        }
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // Main content: Header and Actions
                Column(
                    modifier = modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Header View
                    detailsHeader?.let { header ->
                        Box(
                            modifier = Modifier.fillMaxWidth().align(Alignment.Start),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Badges sit above the card configuration view. The column does not
                            // reserve space for the close button, which is drawn in the same Box
                            // at the top end.
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                BadgesRow(details = header)
                                CardConfigView(header)
                            }
                            // The close button is added only when the caller supplies onClose.
                            // With empty text and the ICON_ONLY style, it shows just the Clear
                            // icon.
                            onClose?.let {
                                ModusButton(
                                    text = "",
                                    modifier = Modifier.align(Alignment.TopEnd)
                                        .kmpTestTag("closeButton"),
                                    style = ButtonStyle.ICON_ONLY,
                                    iconVector = Icons.Default.Clear,
                                    onClick = it
                                )
                            }
                        }


                        // Status icons on the left, then a weighted Spacer that pushes the
                        // domain-action button and the quick actions to the right edge.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Left section (Icons)
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Each icon is independent, so either, both or neither may appear.
                                // Their end padding keeps them apart from each other and from the
                                // spacer.
                                if (header.isUnsynced()) {
                                    Image(
                                        painter = painterResource(SharedRes.images.ic_unsynced),
                                        contentDescription = stringResource(SharedRes.strings.unsynced),
                                        modifier = Modifier.kmpTestTag("Unsynced Icon")
                                            .padding(end = 8.dp)
                                    )
                                }
                                if (header.shouldShowHierarchy) {
                                    Image(
                                        painter = painterResource(SharedRes.images.ic_map_hierarchy),
                                        contentDescription = stringResource(SharedRes.strings.hierarchy),
                                        modifier = Modifier.padding(end = 12.dp)
                                            .kmpTestTag("subCategoryDrillDownIcon")
                                    )
                                }
                            }

                            // Right section (Buttons)
                            Spacer(Modifier.weight(1f))
                            // Taken from the current uiState value. A null or empty list hides the
                            // action button entirely.
                            val actions = (mapViewModel.uiState.value as CommonMapUiState).actions
                            // All three must hold: there are actions, the caller allows actions,
                            // and the account check above passed or has not finished yet.
                            if (!actions.isNullOrEmpty() && shouldShowActions && excludedForConstruct) {
                                // Exactly one action shows its own description as the button text.
                                // Two or more collapse into a single "take action" button that
                                // opens the action sheet.
                                if (actions.size == 1) {
                                    val action = actions.first()
                                    SingleAction(
                                        buttonText = action.description,
                                        modifier = Modifier.clip(RoundedCornerShape(100.dp)),
                                        visibilityState = true,
                                        size = ButtonSize.X_SMALL,
                                        onClick = {
                                            when (action.type) {
                                                "CREATE_RELATED_ACTIVITY" -> {
                                                    // Sets only the flag; the related-activity sheet
                                                    // manages its own display below.
                                                    showCreateRelatedActivityClassificationsSheet = true
                                                }

                                                "GISFEATURE" -> {
                                                    // The show animation runs first in a coroutine, and
                                                    // the flag that composes the sheet flips only after
                                                    // show() returns.
                                                    scope.launch {
                                                        creatableClassificationSheetState.show()
                                                        showCreatableClassificationsSheet = true
                                                    }
                                                }

                                                "ADD_CHILD_MODE" -> {
                                                    // The save callback takes priority and receives the
                                                    // selected features collected at composition.
                                                    // Otherwise the current GIS asset model, possibly
                                                    // null, is returned through onBackWithResult if that
                                                    // callback exists.
                                                    if (onSaveFeatures != null) {
                                                        onSaveFeatures.invoke(selectedFeatures)
                                                    } else {
                                                        val gisAssetModel =
                                                            ((mapViewModel.uiState.value as CommonMapUiState).gisAssetModel)
                                                        onBackWithResult?.invoke(gisAssetModel)
                                                    }

                                                }

                                                else -> mapViewModel.onMapEvent(
                                                    MapEvent.DomainItemActionEvent(
                                                        action.id,
                                                        onNavigate,
                                                        onNavigateForResult
                                                    )
                                                )
                                            }
                                        }
                                    )
                                } else {
                                    // The chosen action comes back through onActionSelected, which
                                    // is passed into the ActionSheetContent with false as its
                                    // first argument.
                                    SingleAction(
                                        buttonText = text(SharedRes.strings.take_action),
                                        modifier = Modifier.clip(RoundedCornerShape(100.dp)),
                                        visibilityState = true,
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
                            // Receives excludedForConstruct as isOpenInWebEnabled, so the same
                            // account check that gates domain actions also shapes the quick-action
                            // configuration.
                            QuickActionsView(
                                detailsHeader = header,
                                shouldShowActions = shouldShowActions,
                                isOpenInWebEnabled = excludedForConstruct,
                                onQuickActionItemClicked = { item ->
                                    when (item) {
                                        // Each quick action maps to one view model call. Items not
                                        // listed fall into the empty else branch and are ignored
                                        // here.
                                        QuickActionItems.ZOOM -> {
                                            mapViewModel.updateViewPoint()
                                        }

                                        QuickActionItems.LOCATE -> {
                                            mapViewModel.onAdvancedLocate(onNavigate)
                                        }

                                        // Reached from the More button that QuickActionsView adds
                                        // when there are more actions than fit.
                                        QuickActionItems.MORE -> {
                                            mapViewModel.updateBottomSheetState(BottomSheetContent.MoreActionSheetContent)
                                        }

                                        QuickActionItems.DIRECTIONS -> {
                                            mapViewModel.onMapEvent(MapEvent.OnDirectionEvent);
                                        }

                                        // Unlike the CREATE_RELATED_ACTIVITY domain action, this
                                        // quick action opens a bottom sheet through the view model
                                        // instead of the local related-activity sheet flag.
                                        QuickActionItems.CREATE_RELATED_ACTIVITY -> {
                                            mapViewModel.updateBottomSheetState(
                                                BottomSheetContent.CreatableClassificationListContent
                                            )
                                        }

                                        QuickActionItems.ATTACH -> {
                                            // Same order as the classification sheet: show()
                                            // completes before the flag composes the attachments
                                            // sheet.
                                            scope.launch {
                                                attachmentsSheetState.show()
                                                showAttachmentsSheet = true
                                            }
                                        }

                                        else -> {}
                                    }
                                }
                            )
                        }

                    }

                }
            }
        }
        // Show Creatable Classification Sheet when triggered
        if (showCreatableClassificationsSheet) {
            // Composed only while the flag is true. Closing it resets the flag, which removes the
            // sheet from composition.
            val creatableClassificationSheetDelegate =
                mapViewModel.creatableClassificationSheetDelegate
            val createDomainItemHelper = mapViewModel.createDomainItemHelper
            CreateDomainItemClassificationsSheet(
                creatableClassificationSheetState = creatableClassificationSheetState,
                creatableClassificationSheetDelegate = creatableClassificationSheetDelegate,
                createDomainItemHelper = createDomainItemHelper,
                onClose = {
                    scope.launch {
                        // The flag is cleared only when the sheet is no longer visible after
                        // hide(). If hide() does not complete, the coroutine stops before this
                        // check and the flag stays set.
                        creatableClassificationSheetState.hide()
                        if (!creatableClassificationSheetState.isVisible) {
                            showCreatableClassificationsSheet = false
                        }
                    }
                },
                onActivityTypeSelected = { activityType ->
                    scope.launch {
                        // Uses the first selected feature, or null when nothing is selected. The
                        // list is the value collected when this lambda was created.
                        val feature =
                            if (selectedFeatures.isNotEmpty()) selectedFeatures[0] else null
                        // Runs after the wrapper has already called onClose, so the sheet starts
                        // hiding before navigation begins.
                        mapViewModel.navigateToClassificationQuestionScreen(
                            activityType = activityType,
                            feature = feature
                        )
                    }
                }
            )
        }

        if (showCreateRelatedActivityClassificationsSheet) {
            val creatableClassificationSheetDelegate =
                mapViewModel.creatableClassificationSheetDelegate
            // This sheet takes its helper from identifyFeaturesHelper, while the GISFEATURE sheet
            // above uses the view model's own createDomainItemHelper.
            val createDomainItemHelper = mapViewModel.identifyFeaturesHelper.createDomainItemHelper
            // The selected classification id is sent together with the related-activity attribute
            // column name looked up for that id. Closing clears the flag directly, with no hide
            // animation step.
            creatableClassificationSheetDelegate.CRAClassificationSheet(
                createDomainItemHelper = createDomainItemHelper,
                scope = scope,
                onClassificationSelected = { classificationId ->
                    mapViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent(
                        IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
                            classificationId,
                            mapViewModel.identifyFeaturesHelper.createDomainItemHelper
                                .getRelatedActivityAttributeColumnName(
                                    classificationId
                                )
                        )
                    )
                },
                onClose = {
                    showCreateRelatedActivityClassificationsSheet = false
                }
            )
        }

        if (showAttachmentsSheet) {
            // onOpenMainSheet hands control back to the view model's main bottom sheet. onAttach
            // hides this sheet and then drops it from composition.
            AttachmentsSheetMain(
                scope = scope,
                attachmentsSheetState = attachmentsSheetState,
                mapViewModel = mapViewModel,
                onNavigateForResult = onNavigateForResult,
                onOpenMainSheet = {
                    mapViewModel.openMainBottomSheet()
                },
                onAttach = {
                    scope.launch {
                        // Same hide-then-check pattern as the classification sheet. The flag is
                        // cleared only once the sheet state reports it is not visible.
                        attachmentsSheetState.hide()
                        if (!attachmentsSheetState.isVisible) {
                            showAttachmentsSheet = false
                        }
                    }
                }
            )
        }
    }

    /**
     * Turns the header's quick-action configuration into a row of 32dp icon buttons, capped by the
     * minimized item count, with a More button for any overflow.
     */
    @Composable
    private fun QuickActionsView(
        detailsHeader: DetailsHeader,
        shouldShowActions: Boolean,
        isOpenInWebEnabled: Boolean,
        onQuickActionItemClicked: (QuickActionItems) -> Unit,
    ) {
        // The configuration depends on isOpenInWebEnabled, so the account check can change which
        // actions appear.
        val quickActionConfig = detailsHeader.getQuickActionConfig(isOpenInWebEnabled)
        // Ascending by order. sortedBy is stable, so entries with equal order keep their
        // configured sequence before being reduced to action names.
        val sortedActions = quickActionConfig.detailActions.sortedBy { it.order }
            .map { it.action }.toMutableList()
        // When actions are hidden, only the entry named exactly "Attach" is removed; every other
        // quick action stays.
        if (!shouldShowActions) {
            sortedActions.removeAll { action -> action == "Attach" }
        }
        // Check if we have actions
        if (sortedActions.isNotEmpty()) {
            // Determine how many actions will fit in the available space
            val maxVisibleActions = MaxVisibleActionButton.MINIMIZED_VIEW.itemCount
            // Worked example with a limit of 4: five actions show the first three plus More, while
            // four actions show all four and no More.
            val visibleActions = if (maxVisibleActions >= sortedActions.size) {
                sortedActions
            } else {
                // Reserve space for the 'More' button
                sortedActions.take(maxVisibleActions - 1)
            }

            // Determine if we need to show the More button
            val hasMoreActions = sortedActions.size > visibleActions.size

            // Names missing from actionButtonDetailsMap are skipped without a placeholder, so the
            // row can hold fewer buttons than visibleActions.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Display visible action buttons
                visibleActions.forEach { actionName ->
                    actionButtonDetailsMap[actionName]?.let { actionDetail ->
                        RoundedImageButton(
                            painter = painterResource(actionDetail.imageResource),
                            imageSize = 32.dp,
                            contentDescription = actionDetail.text,
                            onClick = {
                                onQuickActionItemClicked(actionDetail.item)
                            },
                        )
                    }
                }

                // Add the More button if needed
                if (hasMoreActions) {
                    // Looked up by the MORE item's display name. If that entry is missing, the
                    // overflow actions are simply not reachable from this row.
                    actionButtonDetailsMap[QuickActionItems.MORE.displayName]?.let { moreButtonDetails ->
                        RoundedImageButton(
                            painter = painterResource(moreButtonDetails.imageResource),
                            imageSize = 32.dp,
                            contentDescription = moreButtonDetails.text,
                            onClick = {
                                // Handle More button click
                                onQuickActionItemClicked(moreButtonDetails.item)
                            },
                        )
                    }
                }
            }
        }
    }

    /**
     * Wraps the delegate's classification sheet. Selecting an item closes the sheet first and then
     * forwards the activity type; dismissing only closes it.
     */
    @Composable
    private fun CreateDomainItemClassificationsSheet(
        creatableClassificationSheetState: SheetState,
        creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
        createDomainItemHelper: CreateDomainItemHelperInterface,
        onClose: () -> Unit,
        onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    ) {
        creatableClassificationSheetDelegate.CreatableClassificationsSheet(
            createDomainItemHelper = createDomainItemHelper,
            sheetState = creatableClassificationSheetState,
            onItemSelected = { activityType ->
                onClose()
                onActivityTypeSelected(activityType)
            },
            onDismissRequest = onClose
        )
    }
}
