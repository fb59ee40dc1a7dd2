/*
 * Renders the detail-header sheet for an identified record inside a BottomSheetScaffold and sends
 * each header quick action or domain-item action to MapViewModel or to a local flag. Three
 * rememberSaveable flags decide whether the attachments sheet, the creatable-classification sheet
 * or the related-activity classification sheet is composed below the scaffold. The attachments and
 * creatable-classification paths set their flag before calling show() and call hide() before
 * clearing it. With several actions, takeActionCoroutine swaps the view model's sheet content
 * instead. A related-activity classification pick goes to
 * detailHeaderBottomSheetCreateRelatedActivity, which hands the identify-features helper the
 * classification and its attribute column name.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeaderView
import com.welvavex.kmp.compose.ui.content.domainitem.getExcludedActions
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.SingleAction
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailHeaderBottomSheet(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    peekHeight: MutableState<Dp>,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    onBackWithResult: ((Any?) -> Unit)?,
    onBack: () -> Unit,
    onActionSelected: (String) -> Unit
) {
    // Runs on every recomposition ahead of the scaffold, so the documents delegate's permissions
    // controller is bound whenever this sheet is in composition.
    BindEffect(mapViewModel.documentsFileDelegate.permissionsController)
    info("DetailHeaderBottomSheet called -- ${mapViewModel.bottomSheetContent.value}")
    // Scope tied to this composition; the sheet show/hide calls are suspend functions and run
    // here, and they are cancelled if this composable leaves.
    val scope = rememberCoroutineScope()

    // rememberSaveable keeps the flag across configuration changes, so an open attachments sheet
    // is composed again afterwards.
    var showAttachmentsSheet by rememberSaveable { mutableStateOf(false) }
    // With partial expansion skipped, show() goes straight to the fully expanded state and there
    // is no half-open stop.
    val attachmentsSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )

    var showCreatableClassificationsSheet by rememberSaveable { mutableStateOf(false) }
    // Set only by the single CREATE_RELATED_ACTIVITY action; its sheet is run by the delegate and
    // gets no sheet state from here.
    var showCreateRelatedActivityClassificationsSheet by rememberSaveable { mutableStateOf(false) }
    val creatableClassificationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Header presentation model
    val detailsHeader = mapViewModel.detailsHeaderState.collectAsState().value

    // State to control Open in Web visibility (default true; updated in LaunchedEffect)
    var isOpenInWebEnabled by remember { mutableStateOf(true) }
    // Keyed on Unit, so the check runs once when the sheet enters composition and not on
    // recomposition; until it finishes, the Open in Web option stays at its default of enabled.
    LaunchedEffect(Unit) {
        isOpenInWebEnabled = mapViewModel.identifyFeaturesHelper.shouldShowOpenInWebapp()
    }

    // The drag handle is empty, swiping is disabled and content is empty, so the sheet moves only
    // through the caller's scaffoldState and peekHeight, which is read from a MutableState so
    // changes by the caller recompose it.
    BottomSheetScaffold(
        sheetContent = {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // A tap on the sheet's column calls onBack through the composition scope.
                        detectTapGestures {
                            scope.launch { onBack() }
                        }
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Use the shared DetailsHeader model for presentation
                detailsHeader?.let { originalHeader ->
                    // Need to disable some actions in the details header card
                    val disabledActions = mapViewModel.getDomainItemData()?.getExcludedActions()

                    // disabledActions comes from the current domain item on each recomposition and
                    // is null when there is no domain item data.
                    DetailsHeaderView(
                        detailsHeader = originalHeader,
                        actionsToExclude = disabledActions,
                        isOpenInWebEnabled = isOpenInWebEnabled,
                        onQuickActionItemsClicked = { event ->
                            when (event) {
                                // Re-centres the map viewpoint on the record; no sheet state
                                // changes.
                                QuickActionItems.ZOOM -> {
                                    mapViewModel.updateViewPoint()
                                }

                                QuickActionItems.LOCATE -> {
                                    // onNavigate is passed through so the view model can open
                                    // another screen for advanced locate.
                                    mapViewModel.onAdvancedLocate(onNavigate)
                                }

                                QuickActionItems.MORE -> {
                                    // MORE and CREATE_RELATED_ACTIVITY change the view model's
                                    // sheet content instead of a local flag, so no modal sheet
                                    // here opens for them.
                                    mapViewModel.updateBottomSheetState(BottomSheetContent.MoreActionSheetContent)
                                }

                                QuickActionItems.DIRECTIONS -> {
                                    mapViewModel.onMapEvent(MapEvent.OnDirectionEvent)
                                }

                                QuickActionItems.CREATE_RELATED_ACTIVITY -> {
                                    mapViewModel.updateBottomSheetState(BottomSheetContent.CreatableClassificationListContentForRelatedActivity)
                                }

                                // Any quick action item not listed in this when is ignored.
                                QuickActionItems.ATTACH -> {
                                    scope.launch {
                                        showAttachmentsSheet = true
                                        // The flag is set first so AttachmentsSheetMain is
                                        // composed, and then show() animates its sheet state open.
                                        attachmentsSheetState.show()
                                    }
                                }

                                else -> {}
                            }
                        }
                    )

                    // Display actions from the domain item
                    mapViewModel.uiState.value.actions?.let { dbaActions ->
                        if (dbaActions.isNotEmpty()) {
                            // A single action is shown as its own button
                            if (dbaActions.size == 1) {
                                // Only reached when exactly one action exists; its description
                                // becomes the button label, or an empty label when the description
                                // is null.
                                val action = dbaActions[0]
                                SingleAction(
                                    label = action.description.orEmpty(), modifier = Modifier
                                        .padding(5.dp)
                                        .fillMaxWidth(),
                                    onClick = {
                                        when (action.type) {
                                            "CREATE_RELATED_ACTIVITY" -> {
                                                // Only the flag is set; CRAClassificationSheet is
                                                // run by the delegate, so there is no show() call
                                                // here.
                                                showCreateRelatedActivityClassificationsSheet = true
                                            }

                                            "GISFEATURE" -> {
                                                // Same order as the ATTACH quick action: set the
                                                // flag, then animate the shared classification sheet
                                                // state open.
                                                scope.launch {
                                                    showCreatableClassificationsSheet = true
                                                    creatableClassificationSheetState.show()
                                                }
                                            }

                                            "ADD_CHILD_MODE" -> {
                                                // Returns the record's GIS asset model to the
                                                // previous screen; when onBackWithResult is null the
                                                // click does nothing.
                                                onBackWithResult?.invoke(mapViewModel.uiState.value.gisAssetModel)
                                            }

                                            else -> {
                                                // Any other action type goes to the view model by
                                                // its id, with both navigation callbacks so it can
                                                // open a screen or wait for a result.
                                                mapViewModel.onMapEvent(
                                                    MapEvent.DomainItemActionEvent(
                                                        actionId = action.id,
                                                        onNavigate = onNavigate,
                                                        onNavigateForResult = onNavigateForResult
                                                    )
                                                )
                                            }
                                        }
                                    }
                                )
                            } else {
                                // Multiple actions; show a generic take action button
                                SingleAction(
                                    label = text(SharedRes.strings.take_action),
                                    modifier = Modifier
                                        .padding(5.dp)
                                        .fillMaxWidth(),
                                    showExpandIcon = true,
                                    onClick = {
                                        info("Take Action clicked")
                                        bottomSheetScope.launch {
                                            // Launched in the caller's bottomSheetScope rather
                                            // than the local scope, so the work is bound to the
                                            // caller's lifetime and not this composable's.
                                            takeActionCoroutine(mapViewModel, onActionSelected)
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = peekHeight.value,
        sheetDragHandle = {},
        sheetSwipeEnabled = false,
        content = {}
    )



    // Open sheets when state is true
    if (showCreatableClassificationsSheet) {
        // The delegate and helpers are read from the view model on each composition while the
        // sheet is shown.
        val creatableClassificationSheetDelegate = mapViewModel.creatableClassificationSheetDelegate
        val createDomainItemHelper = mapViewModel.createDomainItemHelper
        val identifyFeaturesHelper = mapViewModel.identifyFeaturesHelper

        // showCreatableClassificationsSheet is always true here, because this call sits inside the
        // if that checks it.
        CreateDomainItemClassificationsSheet(
            scope = scope,
            creatableClassificationSheetState = creatableClassificationSheetState,
            showCreatableClassificationsSheet = showCreatableClassificationsSheet,
            creatableClassificationSheetDelegate = creatableClassificationSheetDelegate,
            createDomainItemHelper = createDomainItemHelper,
            identifyFeaturesHelper = identifyFeaturesHelper,
            onClose = {
                scope.launch {
                    // hide() finishes its animation before the flag is cleared; clearing first
                    // would remove the sheet from composition without the closing animation.
                    creatableClassificationSheetState.hide()
                    showCreatableClassificationsSheet = false
                }
            },
            onActivityTypeSelected = remember(scope, mapViewModel) {
                { activityType: ActivityTypeDisplayItem -> mapViewModel.onActivityTypeSelected(activityType) }
            }
        )
    }

    // Unlike the block above, createDomainItemHelper is taken from identifyFeaturesHelper, the
    // same helper detailHeaderBottomSheetCreateRelatedActivity uses to look up the column name.
    if (showCreateRelatedActivityClassificationsSheet) {
        val creatableClassificationSheetDelegate = mapViewModel.creatableClassificationSheetDelegate
        val createDomainItemHelper = mapViewModel.identifyFeaturesHelper.createDomainItemHelper

        // The click lambda is remembered per mapViewModel so the delegate gets the same instance
        // across recompositions; closing only clears the flag and calls no hide().
        creatableClassificationSheetDelegate.CRAClassificationSheet(
            createDomainItemHelper = createDomainItemHelper,
            scope = scope,
            onClick =  remember (mapViewModel) {
                { classificationId: String -> detailHeaderBottomSheetCreateRelatedActivity(mapViewModel, classificationId)}},
            onSheetClose = {
                showCreateRelatedActivityClassificationsSheet = false
            }
        )
    }

    // onSelect reopens the view model's main bottom sheet; its lambda is remembered per
    // mapViewModel.
    if (showAttachmentsSheet) {
        AttachmentsSheetMain(
            scope = scope,
            attachmentsSheetState = attachmentsSheetState,
            mapViewModel = mapViewModel,
            onNavigateForResult = onNavigateForResult,
            onSelect = remember(mapViewModel) { { mapViewModel.openMainBottomSheet() } },
            onClose = {
                scope.launch {
                    attachmentsSheetState.hide()
                    showAttachmentsSheet = false
                }
            }
        )
    }
}

/** Opens the sheet of the record's actions; the action picked goes to [onActionSelected]. */
private suspend fun takeActionCoroutine(mapViewModel: MapViewModel, onActionSelected: (String) -> Unit) {
    // isScaffold = false and the caller's onActionSelected callback are passed into the
    // ActionSheetContent the view model receives.
    mapViewModel.updateBottomSheetState(BottomSheetContent.ActionSheetContent(isScaffold = false, onActionSelected = onActionSelected))
}

/**
 * Builds a create-related-activity event from the picked classification id and sends it to the
 * identify-features helper.
 */
private fun detailHeaderBottomSheetCreateRelatedActivity(
    mapViewModel: MapViewModel,
    classificationId: String
) {
    // The event carries the id plus the related-activity attribute column name that
    // createDomainItemHelper gives for that same id, so both values refer to one classification.
    mapViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent(
        IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
            classificationId,
            mapViewModel.identifyFeaturesHelper.createDomainItemHelper
                .getRelatedActivityAttributeColumnName(classificationId)
        )
    )
}
