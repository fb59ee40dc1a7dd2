/*
 * Renders the screen for one GIS feature and wires it to a GISFeatureItemViewModel. Content
 * collects the view model's state flows with collectAsState and passes the values, along with the
 * sheet states and flags it holds, to an inner Content overload. User actions go back through one
 * raiseEvent lambda into viewModel.raiseEvent, together with both navigation callbacks.
 * LaunchedEffect blocks forward navigation targets, quick actions, UI events, snackbar handling
 * and feature add requests from the view model. The remaining composables build the more-actions
 * sheet, the hierarchy sheet and the activity template dialog that Content's children use.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.focusable
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberStandardBottomSheetState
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.module.ui.IdentifyFeaturesBottomSheet
import com.welvavex.kmp.compose.ui.utils.MoreActionItem
import com.welvavex.kmp.compose.ui.utils.MoreActionsSheet
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.rememberNavigator

object GISFeatureItemScreen {

    const val ROUTE_GIS_FEATURE_MODE = "gisFeatureMode"

    const val ROUTE_QUERY_FEATURE_ID = "featureId"
    const val ROUTE_QUERY_ENTITY_NAME = "entityName"
    const val ROUTE_QUERY_DISPLAY_VALUE = "displayValue"
    const val ROUTE_QUERY_FEATURE_GEOMETRY = "featureGeometry"
    const val ROUTE_PARENT_DOMAIN_ITEM_ID = "parentDomainItemId"
    const val ROUTE_QUERY_DESCRIPTION_NAME = "description"

    /**
     * Default for Content's title, shown only while no display group item is selected.
     */
    const val screenTitle = "Feature Screen"
    const val route = "/gis-feature-screen"

    @Composable
    fun Content(
        onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit = {},
        onBack: () -> Unit = {},
        onBackWithResult: (Any?) -> Unit = {},
        viewModel: GISFeatureItemViewModel,
        title: String? = screenTitle,
        onNavigate: (route: String) -> Unit = {},
        onNavigateForResult: suspend (route: String) -> Any?
    ) {
        // Remembered so the lambda keeps the same identity across recompositions until the view
        // model or a navigation callback changes. Every screen event passes through
        // viewModel.raiseEvent together with both navigation callbacks.
        val raiseEvent: (GISFeatureItemScreenEvents) -> Unit = remember(viewModel, onNavigate, onNavigateForResult) {
            { event ->
                viewModel.raiseEvent(
                    event,
                    onNavigate,
                    onNavigateForResult
                )
            }
        }
        val snackBarDelegate = LocalSnackbarProvider.current
        // The double-button padding goes to the inner Content; the hierarchy button reuses the
        // single-button value of 93.dp.
        val bottomPaddingForSingleActionButton = 93.dp
        val bottomPaddingForDoubleActionButton = 150.dp
        val showHierarchyButtonBottomPadding = bottomPaddingForSingleActionButton
        val attachmentsUiState by viewModel.attachmentsUIState.collectAsState()
        val featureAttributeUiState by viewModel.featureEditAttributesUIState.collectAsState()
        val selectedDisplayGroupItem by viewModel.selectedDisplayGroupItem.collectAsState()
        // The page count is read lazily, and is 0 while attachmentsUiState or its displayGroupList
        // is null, so the pager has no pages until attachments arrive.
        val pagerState = rememberPagerState { attachmentsUiState?.displayGroupList?.size ?: 0 }
        // For example, a selected item with title "Pipes", itemsCount 4 and showItemCount true
        // gives "Pipes (4)". With no selected item, the title parameter is used, and it may itself
        // be null.
        val titleText = selectedDisplayGroupItem?.let {
            if (it.showItemCount) {
                "${it.title} (${it.itemsCount})"
            } else {
                "${it.title}"
            }
        } ?: title
        val readOnlyUIState by viewModel.readOnlyUIState.collectAsState()
        val readOnlyView by viewModel.readonlyView.collectAsState()
        // Attached to the ScreenWrapper modifier; onClose requests focus here before raising the
        // close event.
        val focusRequester = remember { FocusRequester() }
        val showAttributesEditorView by viewModel.showAttributesEditorView.collectAsState()
        val uiEvents by viewModel.uiEvents.collectAsState()
        val scope = rememberCoroutineScope()

        // skipPartiallyExpanded = true lets this sheet rest only at fully expanded or hidden.
        val creatableClassificationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // rememberSaveable keeps these flags across activity recreation; they are passed to the
        // inner Content as plain values.
        var showCreatableClassificationsSheet by rememberSaveable {
            mutableStateOf(false)
        }
        var showCreateRelatedActivityClassificationsSheet by rememberSaveable {
            mutableStateOf(false)
        }
        // Shared as a MutableState so the inner Content and confirmValueChange below can both
        // change the sheet's peek height, which starts at 350.dp.
        val peekHeight = remember { mutableStateOf(350.dp) }
        // A separate navigator for the drill-down pages inside the hierarchy bottom sheet, kept
        // apart from the screen's own navigation.
        val bottomSheetNavigator = rememberNavigator("featureDetailBottomsheetNavigator")

        val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val uriHandler = LocalUriHandler.current
        val navigationTarget by viewModel.navigationTarget.collectAsState()
        // Keyed on the target, so it runs again only when the value changes; a null target does
        // nothing.
        LaunchedEffect(navigationTarget) {
            navigationTarget?.let(onNavigate)
        }
        // QuickAction events
        var quickAction: QuickActions? by remember { mutableStateOf(null) }
        // Runs for the whole composition; each emitted action replaces quickAction, and the
        // recomposition passes it to the inner Content.
        LaunchedEffect(Unit) {
            viewModel.quickActionFlow.collect { action ->
                quickAction = action
            }
        }

        // Restarts whenever the uiEvents value changes, cancelling the previous handling;
        // moreActionsSheetState is handed over so the view model can drive that sheet.
        LaunchedEffect(uiEvents) {
            viewModel.handleUiEvents(uiEvents, scope, moreActionsSheetState)
        }

        // Keyed on Unit, so the snackbar delegate is handed to the view model once per
        // composition.
        LaunchedEffect(Unit) {
            viewModel.handleSnackbar(snackBarDelegate)
        }

        // Read as a plain property, not a collected flow, so the effect appears only on a
        // recomposition where it is non-null. Keying on the IDs stops the same request from being
        // added twice.
        viewModel.featureItemsAddRequest?.let { featureIDs ->
            LaunchedEffect(featureIDs) {
                viewModel.addFeatureItems(featureIDs, onBackWithResult)
            }
        }

        // The sheet starts Hidden, and skipHiddenState = false keeps Hidden reachable.
        // confirmValueChange always returns true, so every change is accepted; it is used only for
        // side effects. Expanded clears halfExpand, and PartiallyExpanded resets the peek height
        // to 350.dp.
        val bottomSheetScaffoldState = rememberStandardBottomSheetState(
            initialValue = SheetValue.Hidden,
            confirmValueChange = {
                info("confirmValueChange - sheetValue = $it")
                when (it) {
                    SheetValue.Expanded -> viewModel.halfExpand.value = false
                    SheetValue.PartiallyExpanded -> peekHeight.value = 350.dp
                    else -> Unit
                }
                true
            },
            skipHiddenState = false
        )
        val scaffoldState = rememberBottomSheetScaffoldState(bottomSheetScaffoldState)
        val showActionButtons by viewModel.canCreateDomainItemFromGIS.collectAsState()
        // Held in a MutableState and rebuilt when raiseEvent or uriHandler changes; only ZOOM, LOCATE,
        // DIRECTIONS and OPEN_IN_WEB_APP raise events, any other item is ignored.
        val onQuickActionItemsClicked = remember(raiseEvent, uriHandler) {
            // OpenInWebAppEvent carries the current uriHandler so the view model can open the link
            // with it.
            mutableStateOf<(QuickActionItems) -> Unit>({ quickActionItems ->
                when (quickActionItems) {
                    QuickActionItems.ZOOM -> raiseEvent(GISFeatureItemScreenEvents.ZoomEvent)
                    QuickActionItems.LOCATE -> raiseEvent(GISFeatureItemScreenEvents.LocateEvent)
                    QuickActionItems.DIRECTIONS -> raiseEvent(GISFeatureItemScreenEvents.DirectionsEvent)
                    QuickActionItems.OPEN_IN_WEB_APP ->
                        raiseEvent(
                            GISFeatureItemScreenEvents.OpenInWebAppEvent(uriHandler)
                        )
                    else -> Unit
                }
            })
        }
        // The wrapper's close action is enabled only while no display group item is selected.
        ScreenWrapper(
            modifier = Modifier.focusRequester(focusRequester).focusable(),
            title = titleText,
            onBackClick = {
                if (showAttributesEditorView) {
                    // While the attribute editor is open, back closes the editor instead of
                    // leaving the screen.
                    viewModel.closeEditScreen()
                } else {
                    onBack()
                }
            },
            isEnabled = selectedDisplayGroupItem == null,
            onClose = {
                focusRequester.requestFocus()
                raiseEvent(GISFeatureItemScreenEvents.OnCloseDisplayGroupEvent)
            }
        ) {
            // The arguments are mostly positional with a few named ones in between, which Kotlin
            // allows only while each named argument stays in its declared position. Reordering
            // this list or the overload's parameters must keep both in step.
            Content(
                readOnlyUIState,
                readOnlyView,
                attachmentsUiState,
                pagerState,
                selectedDisplayGroupItem,
                showCreatableClassificationsSheet,
                bottomPaddingForDoubleActionButton,
                raiseEvent,
                localUriHandler = uriHandler,
                moreActionsSheetState,
                bottomSheetNavigator,
                onNavigateForResult = onNavigateForResult,
                onNavigate = onNavigate,
                peekHeight,
                scaffoldState,
                showHierarchyButtonBottomPadding,
                showCreateRelatedActivityClassificationsSheet,
                scope,
                creatableClassificationSheetState,
                viewModel,
                onBackWithResult,
                featureAttributeUiState,
                onUiEvent,
                onValueChanged,
                showAttributesEditorView,
                showActionButtons,
                uiEvents,
                quickAction,
                onQuickActionItemsClicked.value
            )
        }
    }

    /**
     * Builds the item list on each composition. The zoom item is always present; the open-in-web
     * item is added only when isOpenInWebAppEnabled is true.
     */
    @Composable
    fun MoreActionSheetMain(
        moreActionsSheetState: SheetState,
        isOpenInWebAppEnabled: Boolean,
        onSubCategoryZoomClicked: () -> Unit,
        onSubCategoryOpenInWebAppClicked: () -> Unit,
        onClose: () -> Unit
    ) {
        // Each item's key is its own localized title, so click handling below matches on the same
        // text() results.
        val moreActionItems = buildList {
            add(
                MoreActionItem(
                    title = text(SharedRes.strings.zoom_to_location),
                    key = text(SharedRes.strings.zoom_to_location),
                    icon = SharedRes.images.location_on
                )
            )

            if (isOpenInWebAppEnabled) {
                add(
                    MoreActionItem(
                        title = text(SharedRes.strings.open_in_web_app),
                        key = text(SharedRes.strings.open_in_web_app),
                        icon = SharedRes.images.open_in_new
                    )
                )
            }
        }
        // Remembered on the two callbacks. A key matches by the same text() lookups used to build
        // the list, so renaming a string resource changes both sides together. Any other key falls
        // through the when and does nothing.
        val onItemClicked: (key: String) -> Unit =
            remember(onSubCategoryZoomClicked, onSubCategoryOpenInWebAppClicked) {
                {
                    when (it) {
                        text(SharedRes.strings.zoom_to_location) -> onSubCategoryZoomClicked.invoke()
                        text(SharedRes.strings.open_in_web_app) -> onSubCategoryOpenInWebAppClicked.invoke()
                    }
                }
            }
        // Wrapped in a remembered lambda so its identity changes only when onClose does.
        val onCloseClicked = remember(onClose) { { onClose.invoke() } }
        MoreActionsSheet(moreActionsSheetState, moreActionItems, onItemClicked, onCloseClicked)
    }

    /**
     * Shows the identify-features sheet in hierarchy mode for the view model's
     * identifyFeaturesHelper. The feature list comes from the helper's selectedFeatures flow, and
     * the create button follows canCreateDomainItemFromGIS.
     */
    @Composable
    fun ShowHierarchyBottomSheet(
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        peekHeight: MutableState<Dp>,
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (route: String) -> Any?,
        viewModel: GISFeatureItemViewModel,
        bottomSheetNavigator: Navigator,
        closeSheet: () -> Unit,
    ) {
        val identifyFeaturesHelper = viewModel.identifyFeaturesHelper
        val showCreateButton by viewModel.canCreateDomainItemFromGIS.collectAsState()
        // Both add-child modes, including the disabled one, use the ADD flow; every other mode
        // uses CREATE.
        val showFlowType =
            when {
                viewModel.mode == GISFeatureMode.ADD_CHILD_MODE
                        || viewModel.mode == GISFeatureMode.ADD_CHILD_MODE_DISABLED ->
                    IdentifyFeaturesBottomSheet.FlowType.ADD

                else -> IdentifyFeaturesBottomSheet.FlowType.CREATE
            }
        IdentifyFeaturesBottomSheet.Content(
            bottomSheetScaffoldState = bottomSheetScaffoldState,
            peekHeight = peekHeight,
            {},
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            closeSheet = closeSheet,
            identifyFeaturesHelper = identifyFeaturesHelper,
            featureList = identifyFeaturesHelper.selectedFeatures.collectAsState(),
            bottomSheetNavigatorTitle = identifyFeaturesHelper.drillDownNavTitles,
            navigator = bottomSheetNavigator,
            flowType = showFlowType,
            isHierarchyView = true,
            hierarchyCountTitle = SharedRes.strings.hierarchy_with_count_on_right,
            isCreateDomainItemButtonEnabled = showCreateButton
        )
    }

    /**
     * Shows the activity template content in a dialog.
     */
    @Composable
    fun ActivityTemplateDialog(
        viewModel: GISFeatureItemViewModel,
        dialogState: DialogState,
        onNavigateForResult: suspend (route: String) -> Any?
    ) {
        // Back press and taps outside both dismiss the dialog.
        val dialogProperties = DialogProperties(
            dismissOnBackPress = true, dismissOnClickOutside = true
        )
        // Any dismissal clears the dialog by passing null to the dialog delegate's
        // updateDialogState.
        Dialog(
            onDismissRequest = {
                viewModel.dialogDelegate.updateDialogState(null)
            },
            properties = dialogProperties
        ) {
            ActivityTemplateDialogContent(dialogState, viewModel, onNavigateForResult)
        }
    }
}
