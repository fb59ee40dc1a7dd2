/*
 * Builds the Compose screen for a single GIS feature: its attributes in read-only or edit form, an
 * attribute editor for a selected display group, quick actions, create or add buttons,
 * classification sheets, a template dialog, a hierarchy bottom sheet and a more-actions sheet.
 * Content collects the view model's state flows into State holders and remembers the sheet states,
 * flags and a sheet-only navigator. It also runs effects for navigation targets, quick actions,
 * snackbars and feature-add results, then passes everything to screenBody inside ScreenWrapper.
 * screenBody reads those holders through small helper functions to choose what to compose. User
 * actions become GISFeatureItemScreenEvents that raiseScreenEvent forwards to the view model
 * together with the navigation callbacks.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.IdentifyFeaturesBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.QuickActionsView
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable
import com.welvavex.kmp.compose.ui.utils.MoreActionItem
import com.welvavex.kmp.compose.ui.utils.MoreActionsSheet
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.rememberNavigator

/**
 * The object keeps no state of its own. Every value that lives across recompositions is remembered
 * inside Content or held by GISFeatureItemViewModel, and the private functions below receive those
 * holders as parameters.
 */
@Suppress("UnusedMaterialScaffoldPaddingParameter")
@OptIn(ExperimentalMaterial3Api::class)
object GISFeatureItemScreen {
    /**
     * The ROUTE_* constants are query parameter names that belong with this route. No code in this
     * object reads them.
     */
    const val route = "/gis-feature-screen"
    /**
     * Default for Content's title parameter. It is shown in the header whenever no display group
     * is selected.
     */
    const val screenTitle = "Feature Screen"
    const val ROUTE_QUERY_FEATURE_ID = "featureId"
    const val ROUTE_GIS_FEATURE_MODE = "gisFeatureMode"
    const val ROUTE_PARENT_DOMAIN_ITEM_ID = "parentDomainItemId"
    const val ROUTE_QUERY_FEATURE_GEOMETRY = "featureGeometry"
    const val ROUTE_QUERY_ENTITY_NAME = "entityName"
    const val ROUTE_QUERY_DESCRIPTION_NAME = "description"
    const val ROUTE_QUERY_DISPLAY_VALUE = "displayValue"
    /**
     * Used as both the horizontal and the vertical padding of the row that holds the unsynced icon
     * in contentColumn.
     */
    private val AttributesPadding = 16.dp

    /**
     * Entry composable of the screen. onNavigateForResult has no default, so every caller must
     * supply one. The other callbacks default to no-ops. Content reads state from the view model,
     * remembers UI-only state such as sheet states and flags, and delegates layout to screenBody.
     * viewModel is a key for several remembered lambdas and effects, so passing a different view
     * model rebuilds them and reruns the quick-action effect.
     */
    @Composable
    fun Content(
        onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit = {},
        onBack: () -> Unit = {},
        onBackWithResult: (Any?) -> Unit = {},
        viewModel: GISFeatureItemViewModel,
        title: String? = screenTitle,
        onNavigate: (String) -> Unit = {},
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // Screen events are handed to the view model together with the navigation callbacks
        val raiseEvent = remember(viewModel, onNavigate, onNavigateForResult) {
            { value: GISFeatureItemScreenEvents ->
                raiseScreenEvent(viewModel, onNavigate, onNavigateForResult, value)
            }
        }

        // Holds the display groups and the attribute state used by the pager, the display group
        // list and the attribute editor. A null value means none of these have data yet.
        val attachmentsUiState = viewModel.attachmentsUIState.collectAsState()
        // State for the edit pane. screenBody composes the edit pane only when this value and its
        // displayGroupList are both non-null.
        val featureAttributeUiState = viewModel.featureEditAttributesUIState.collectAsState()
        // A non-null value switches three things at once: the header shows the group title, the
        // bar shows close instead of back, and the body shows the attribute editor when attachment
        // state is also present.
        val selectedDisplayGroupItem = viewModel.selectedDisplayGroupItem.collectAsState()

        // Bottom padding, in dp, for the hierarchy floating button when one action button sits
        // under it. The value is converted with .dp where the button is placed.
        val bottomPaddingForSingleActionButton = 93f
        // Ref.FloatRef is a plain mutable box, not Compose state, so writing element triggers no
        // recomposition. screenBody writes it before composing the hierarchy button in the same
        // pass, and that order is what makes the new value take effect.
        val bottomPaddingForDoubleActionButton = Ref.FloatRef().apply { element = 150f }
        // Starts at the single-button padding on every composition of Content. screenBody raises
        // it to the double value only when it composes the edit button.
        val showHierarchyButtonBottomPadding = Ref.FloatRef().apply { element = bottomPaddingForSingleActionButton }

        // The page count is read from the lambda, so it follows the current display group list.
        // For example, 3 groups give 3 pages, and a null state or null list gives 0 pages.
        val pagerState = rememberPagerState { attachmentsUiState.value?.displayGroupList?.size ?: 0 }

        // For example, a tab titled "Assets" with showItemCount true and itemsCount 4 gives
        // "Assets (4)", and the same tab without the count gives "Assets". With no selected tab
        // the title parameter is used, and that may itself be null.
        val screenHeaderTitle: String? =
            selectedDisplayGroupItem.value?.let { tabItem ->
                if (tabItem.showItemCount)
                    "${tabItem.title} (${tabItem.itemsCount})"
                else
                    "${tabItem.title}"
            } ?: title

        // Attribute state for the read-only pane, including its isLoading flag and its
        // domainItemAttributes map.
        val readOnlyUIState = viewModel.readOnlyUIState.collectAsState()
        // true selects the read-only pane and false selects the edit pane in screenBody.
        val readOnlyView = viewModel.readonlyView.collectAsState()

        // Attached to the screen's root modifier, which is also made focusable. Calling
        // requestFocus moves focus onto that container, away from whatever child held it, before a
        // display group is closed.
        val focusRequester = remember { FocusRequester() }

        // While true, back closes the editor instead of leaving, and screenBody hides the action
        // buttons and the hierarchy button.
        val showAttributesEditorView = viewModel.showAttributesEditorView.collectAsState()
        // When this holds a MoreActionHierarchy event, screenBody composes the more-actions sheet
        // for that event.
        val uiEvents = viewModel.uiEvents.collectAsState()

        // Scope bound to this composition. Sheet animations and suspend view model calls are
        // launched in it, and they are cancelled when Content leaves composition.
        val scope = rememberCoroutineScope()
        // With skipPartiallyExpanded set, show() moves the creatable classifications sheet
        // straight to its expanded state.
        val creatableClassificationSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        // rememberSaveable keeps these two flags across activity recreation. Each flag alone
        // decides whether its sheet is composed in screenBody.
        val showCreatableClassificationsSheet = rememberSaveable { mutableStateOf(false) }
        val showCreateRelatedActivityClassificationsSheet = rememberSaveable { mutableStateOf(false) }
        // 350.dp is the default peek height, and it is restored whenever the standard sheet is
        // partially expanded.
        val peekHeight = remember { mutableStateOf(350.dp) }
        // A navigator of its own for the sheet content, so the hierarchy sheet changes routes
        // without touching the outer navigation.
        val newFeatureNavigator =
            rememberNavigator("featureDetailBottomsheetNavigator")
        // Sheet state for the more-actions sheet. It is hidden through hide() before the hierarchy
        // UI event is reset.
        val moreActionsSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        // Passed into OpenInWebAppEvent, so the view model can open a URI through the platform
        // handler of this composition.
        val uriHandler = LocalUriHandler.current
        // A String state. The effect below reacts to each new value of it.
        val navigationTarget = viewModel.navigationTarget.collectAsState()
        // Null or empty targets are ignored. After navigating, the target is cleared so that an
        // equal target later fires this effect again.
        LaunchedEffect(navigationTarget.value) {
            navigationTarget.value.takeIf { it.isNotEmpty() }?.also { target ->
                onNavigate(target)
                viewModel.clearNavigationTargetState()
            }
        }
        // The quick actions are read once per view model; until then no quick actions are shown.
        val quickAction = remember { mutableStateOf<QuickActions?>(null) }
        LaunchedEffect(viewModel) {
            // getQuickActions is a suspend-capable call run in the effect. A null result returns
            // from the effect without writing, so quickAction stays null and contentColumn never
            // composes QuickActionsView.
            setQuickAction(quickAction, viewModel.getQuickActions() ?: return@LaunchedEffect)
        }
        // Captured once by the collector below. All snackbar messages from the view model go
        // through this delegate.
        val snackBarDelegate = LocalSnackbarProvider.current
        // Keyed on Unit, so this collector runs once for as long as the screen is in composition.
        // Messages with empty text are never shown.
        LaunchedEffect(Unit) {
            // collect suspends for the whole life of the effect and handles every emission in
            // order. The type of each message is passed along with its text.
            viewModel.snackbarFlow.collect {
                if (it.message.isNotEmpty()) {
                    snackBarDelegate.showSnackbar(message = it.message, snackbarType = it.type)
                }
            }
        }
        // This effect will trigger when the feature items is added or updated.
        viewModel.featureItemsAddRequest.value?.let { featureItemsAddRequest ->
            LaunchedEffect(featureItemsAddRequest) {
                // featureItemsAddRequest.value is read during composition, so a change recomposes
                // Content. While it is non-null, this effect, keyed on the request, returns it to
                // the caller through onBackWithResult and then asks the view model to reset it.
                // That keeps the same request from being delivered twice.
                onBackWithResult(featureItemsAddRequest)
                viewModel.resetFeatureItemsAddRequest()
            }
        }
        // The hierarchy sheet starts Hidden, and skipHiddenState false lets it return to Hidden.
        // Every state change first passes through confirmSheetValueChange, which also keeps
        // halfExpand and peekHeight in step with the sheet.
        val bottomSheetScaffoldState = rememberStandardBottomSheetState(
            initialValue = SheetValue.Hidden,
            confirmValueChange = { sheetValue ->
                confirmSheetValueChange(viewModel, peekHeight, sheetValue)
            },
            skipHiddenState = false
        )
        // The hierarchy button and screenBody's visibility check both go through
        // scaffoldState.bottomSheetState, which is the same object as bottomSheetScaffoldState.
        val scaffoldState = rememberBottomSheetScaffoldState(
            bottomSheetState = bottomSheetScaffoldState
        )

        // Controls whether the create and add buttons are composed at all.
        val showActionButtons = viewModel.canCreateDomainItemFromGIS.collectAsState()

        // Rebuilt when raiseEvent or uriHandler changes, so the lambda uses the current ones.
        val onQuickActionItemsClicked = remember(raiseEvent, uriHandler) {
            // The handler is wrapped in MutableState because contentColumn receives the holder and
            // reads .value when it composes QuickActionsView.
            mutableStateOf<(QuickActionItems) -> Unit>({ action ->
                quickActionClick(raiseEvent, uriHandler, action)
            })
        }

        // Built on every composition. The focusRequester must come before focusable in the chain
        // so that the requester targets this focusable node.
        val modifier = Modifier
            .focusRequester(focusRequester)
            .focusable()

        // The close callback is used only while a display group is selected, because
        // showBackButton is false then.
        ScreenWrapper(
            modifier = modifier,
            title = screenHeaderTitle,
            // With a display group open the bar shows close, which closes the group; otherwise back.
            showBackButton = selectedDisplayGroupItem.value == null,
            onBack = {
                onBackClick(viewModel, onBack, showAttributesEditorView)
            },
            onClose = {
                focusRequester.requestFocus()
                raiseEvent(GISFeatureItemScreenEvents.OnCloseDisplayGroupEvent)
            },
        ) {
            // screenBody receives every holder rather than plain values. Each State is therefore
            // read inside screenBody's own composition, and its changes recompose that scope.
            screenBody(
                viewModel = viewModel,
                creatableClassificationSheetState = creatableClassificationSheetState,
                scope = scope,
                showCreateRelatedActivityClassificationsSheet = showCreateRelatedActivityClassificationsSheet,
                showHierarchyButtonBottomPadding = showHierarchyButtonBottomPadding,
                scaffoldState = scaffoldState,
                peekHeight = peekHeight,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                bottomSheetNavigator = newFeatureNavigator,
                moreActionsSheetState = moreActionsSheetState,
                raiseEvent = raiseEvent,
                localUriHandler = uriHandler,
                bottomPaddingForDoubleActionButton = bottomPaddingForDoubleActionButton,
                showCreatableClassificationsSheet = showCreatableClassificationsSheet,
                onBackWithResult = onBackWithResult,
                selectedDisplayGroupItem = selectedDisplayGroupItem,
                attachmentsUiState = attachmentsUiState,
                pagerState = pagerState,
                onValueChanged = onValueChanged,
                onUiEvent = onUiEvent,
                focusRequester = focusRequester,
                readOnlyView = readOnlyView,
                readOnlyUIState = readOnlyUIState,
                quickAction = quickAction,
                onQuickActionItemsClicked = onQuickActionItemsClicked,
                featureAttributeUiState = featureAttributeUiState,
                showAttributesEditorView = showAttributesEditorView,
                showActionButtons = showActionButtons,
                uiEvents = uiEvents,
            )
        }
    }

    /**
     * Composed only while dialogDelegate.dialogState is non-null. Dismissing the dialog sets that
     * state to null, which removes the dialog on the next composition.
     */
    @Composable
    private fun ActivityTemplateDialog(
        viewModel: GISFeatureItemViewModel,
        dialogState: DialogState,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // The dialog can be dismissed both by back press and by a tap outside it, and both go to
        // onDismissRequest.
        val properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
        )
        Dialog(
            onDismissRequest = remember(viewModel) {
                {
                    // Clearing the dialog state is the only thing dismissal does. No selection is
                    // sent to the view model.
                    viewModel.dialogDelegate.updateDialogState(null)
                }
            },
            properties = properties,
        ) {
            // The dialog body receives the same dialogState that caused the dialog to be shown, so
            // selections are reported against that state.
            activityTemplateDialogContent(
                dialogState,
                viewModel,
                onNavigateForResult,
            )
        }
    }

    /**
     * Composed by screenBody only while the hierarchy sheet state is visible. The sheet content
     * moves through routes with bottomSheetNavigator, and closeSheet partially expands the sheet
     * rather than hiding it.
     */
    @Composable
    fun ShowHierarchyBottomSheet(
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        peekHeight: MutableState<Dp>,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        viewModel: GISFeatureItemViewModel,
        bottomSheetNavigator: Navigator,
        closeSheet: () -> Unit,
    ) {
        // The helper supplies the selected features, the drill-down titles and the event handling
        // used inside the sheet.
        val identifyFeaturesHelper = viewModel.identifyFeaturesHelper

        // Collected here as well as in Content, so this composable recomposes on its own when the
        // flag changes.
        val showActionButtons = viewModel.canCreateDomainItemFromGIS.collectAsState()
        // Both add-child modes, the enabled one and the disabled one, give the ADD flow. Every
        // other mode gives CREATE.
        val flowType = if (viewModel.mode == GISFeatureMode.ADD_CHILD_MODE || viewModel.mode == GISFeatureMode.ADD_CHILD_MODE_DISABLED) IdentifyFeaturesBottomSheet.FlowType.ADD else IdentifyFeaturesBottomSheet.FlowType.CREATE

        // This is the hierarchy flow of a GIS feature, and the drag handle is an empty slot, so no
        // handle is drawn.
        IdentifyFeaturesBottomSheet.Content(
            scaffoldState = bottomSheetScaffoldState,
            peekHeight = peekHeight,
            sheetDragHandle = {},
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onClose = closeSheet,
            identifyFeaturesHelper = identifyFeaturesHelper,
            selectedFeatures = identifyFeaturesHelper.selectedFeatures.collectAsState(),
            drillDownNavTitleListState = identifyFeaturesHelper.drillDownNavTitles,
            bottomSheetNavigator = bottomSheetNavigator,
            flowType = flowType,
            isHierarchyGisFeatureFlow = true,
            resultListsTitleWithCount = SharedRes.strings.hierarchy_with_count_on_right,
            showActionButtons = showHierarchyActionButtons(showActionButtons),
            onCreateActivityTrackAnalytics = remember {
                { item: String ->
                    onHierarchyCreateClicked(item)
                }
            },
        )
    }

    /**
     * The item list is rebuilt on every composition. Zoom is always the first item, and
     * open-in-web-app follows only when isOpenInWebAppEnabled is true. Each item's id and text are
     * the same localized string, which is what onMoreActionItemSelected matches against.
     */
    @Composable
    fun MoreActionSheetMain(
        moreActionsSheetState: SheetState,
        isOpenInWebAppEnabled: Boolean,
        onSubCategoryZoomClicked: () -> Unit,
        onSubCategoryOpenInWebAppClicked: () -> Unit,
        onClose: () -> Unit,
    ) {
        // A new list is built for each call. No list is shared between compositions.
        val moreActionItems = mutableListOf<MoreActionItem>()
        moreActionItems.add(
            MoreActionItem(
                id = text(SharedRes.strings.zoom_to_location),
                text = text(SharedRes.strings.zoom_to_location),
                imageResource = SharedRes.images.location_on,
            )
        )

        // For example, with the flag false the sheet shows only one item, zoom to location.
        if (isOpenInWebAppEnabled) {
            moreActionItems.add(
                MoreActionItem(
                    id = text(SharedRes.strings.open_in_web_app),
                    text = text(SharedRes.strings.open_in_web_app),
                    imageResource = SharedRes.images.open_in_new,
                )
            )
        }

        // The selection lambda is remembered on both action callbacks, so it is rebuilt when
        // either changes.
        MoreActionsSheet(
            sheetState = moreActionsSheetState,
            moreActions = moreActionItems,
            onOptionsSelected = remember(onSubCategoryZoomClicked, onSubCategoryOpenInWebAppClicked) {
                { item: String ->
                    onMoreActionItemSelected(
                        onSubCategoryZoomClicked,
                        onSubCategoryOpenInWebAppClicked,
                        item,
                    )
                }
            },
            onClose = remember(onClose) {
                { onClose() }
            },
        )
    }

    /**
     * These helpers only return State.value. When one is called from a composable, the read is
     * recorded in the calling scope, and that scope recomposes when the value changes.
     */
    private fun readOnlyUIState(readOnlyUIState: State<AttributesUiState>): AttributesUiState =
        readOnlyUIState.value

    private fun readOnlyView(readOnlyView: State<Boolean>): Boolean =
        readOnlyView.value

    private fun showAttributesEditorView(showAttributesEditorView: State<Boolean>): Boolean =
        showAttributesEditorView.value

    /**
     * Returns null when no UI event is pending.
     */
    internal fun uiEvents(uiEvents: State<IdentifyFeatureUIEvents?>): IdentifyFeatureUIEvents? =
        uiEvents.value

    /**
     * Reads the flag that decides whether screenBody composes the creatable classifications sheet.
     */
    private fun showCreatableClassificationsSheet(showCreatableClassificationsSheet: MutableState<Boolean>): Boolean =
        showCreatableClassificationsSheet.value

    /**
     * Sets the same flag that the create button sets and that the sheet's close handler clears.
     */
    internal fun setShowCreatableClassificationsSheet(
        showCreatableClassificationsSheet: MutableState<Boolean>,
        show: Boolean,
    ) {
        showCreatableClassificationsSheet.value = show
    }

    /**
     * Reads the flag that decides whether screenBody composes the related-activity classifications
     * sheet.
     */
    private fun showCreateRelatedActivityClassificationsSheet(
        showCreateRelatedActivityClassificationsSheet: MutableState<Boolean>,
    ): Boolean = showCreateRelatedActivityClassificationsSheet.value

    /**
     * Writes the flag for the related-activity classifications sheet.
     */
    private fun setShowCreateRelatedActivityClassificationsSheet(
        showCreateRelatedActivityClassificationsSheet: MutableState<Boolean>,
        show: Boolean,
    ) {
        showCreateRelatedActivityClassificationsSheet.value = show
    }

    /**
     * Returns the current navigation target, which may be empty.
     */
    internal fun navigationTarget(navigationTarget: State<String>): String =
        navigationTarget.value

    /**
     * Returns null until the quick-action effect in Content stores a value.
     */
    private fun quickAction(quickAction: MutableState<QuickActions?>): QuickActions? =
        quickAction.value

    /**
     * Called from the quick-action effect in Content with a non-null result only.
     */
    internal fun setQuickAction(quickAction: MutableState<QuickActions?>, actions: QuickActions) {
        quickAction.value = actions
    }

    // Bottom sheet confirmValueChange: always accepts the new value.
    private fun confirmSheetValueChange(
        viewModel: GISFeatureItemViewModel,
        peekHeight: MutableState<Dp>,
        sheetValue: SheetValue,
    ): Boolean {
        // Logs every requested change, including the ones that do not touch any state below.
        info("confirmValueChange - sheetValue = $sheetValue")
        when (sheetValue) {
            // Reaching full expansion clears halfExpand. For example, with halfExpand true a tap
            // on the hierarchy button calls partialExpand(). After the user drags the sheet to
            // Expanded, halfExpand becomes false and the next tap calls expand().
            SheetValue.Expanded -> viewModel.halfExpand.value = false
            // Each move to PartiallyExpanded resets peekHeight to 350.dp, whatever value the
            // hierarchy sheet set on it in the meantime.
            SheetValue.PartiallyExpanded -> peekHeight.value = 350.dp
            else -> {}
        }
        return true
    }

    // A sheet asked to open half way (halfExpand) settles at its partial height; otherwise it
    // opens fully.
    private fun needToShowHierarchySheet(viewModel: GISFeatureItemViewModel): Boolean =
        !viewModel.halfExpand.value

    /**
     * Read in screenBody to decide whether the create or add button is composed.
     */
    private fun showActionButtons(showActionButtons: State<Boolean>): Boolean =
        showActionButtons.value

    /**
     * Each handled quick action becomes a screen event. Only OPEN_IN_WEB_APP carries the
     * UriHandler.
     */
    private fun quickActionClick(
        raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
        localUriHandler: UriHandler,
        quickAction: QuickActionItems,
    ) {
        when (quickAction) {
            // ZOOM, LOCATE and DIRECTIONS map to events that carry no data.
            QuickActionItems.ZOOM -> raiseEvent(GISFeatureItemScreenEvents.ZoomEvent)
            QuickActionItems.LOCATE -> raiseEvent(GISFeatureItemScreenEvents.LocateEvent)
            QuickActionItems.DIRECTIONS -> raiseEvent(GISFeatureItemScreenEvents.DirectionsEvent)
            // Quick action items not listed here fall into the else branch and do nothing.
            QuickActionItems.OPEN_IN_WEB_APP -> raiseEvent(GISFeatureItemScreenEvents.OpenInWebAppEvent(localUriHandler))
            else -> {}
        }
    }

    // Back closes the attribute editor first, if it is open.
    private fun onBackClick(
        viewModel: GISFeatureItemViewModel,
        onBack: () -> Unit,
        showAttributesEditorView: State<Boolean>,
    ) {
        // A true value means the attribute editor view is open. Closing it keeps the user on this
        // screen, and only a later back leaves through onBack.
        if (showAttributesEditorView(showAttributesEditorView)) {
            viewModel.closeEditScreen()
        } else {
            onBack()
        }
    }

    /**
     * The BoxWithConstraintsScope receiver supplies maxHeight to the editor view. Callers must
     * make sure attachmentsUiState.value is non-null, because it is force-unwrapped below.
     * screenBody checks this before calling.
     */
    @Composable
    private fun BoxWithConstraintsScope.attributeEditorContent(
        pagerState: PagerState,
        viewModel: GISFeatureItemViewModel,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        scope: CoroutineScope,
        raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
        attachmentsUiState: State<AttributesUiState?>,
        selectedDisplayGroupItem: State<DisplayGroupsDisplayItem?>,
        focusRequester: FocusRequester,
    ) {
        // Measured from the enclosing BoxWithConstraints, which fills the remaining height of the
        // body column through weight(1f).
        val maxScreenHeight = maxHeight
        // The attachment state is force-unwrapped, so a null value here would throw. Switching
        // display groups inside the editor goes to updateSelectedDisplayGroupInReadOnlyMode, not
        // through a screen event.
        AttributeEditorView(
            true,
            true,
            maxScreenHeight,
            pagerState,
            attachmentsUiState.value!!,
            remember(viewModel) {
                { item: DisplayGroupsDisplayItem -> viewModel.updateSelectedDisplayGroupInReadOnlyMode(item) }
            },
            selectedDisplayGroupItem.value,
            onValueChanged,
            onUiEvent,
            scope,
            onDone = remember(raiseEvent) {
                {
                    // Focus moves to the screen root before the close event is raised. This is the
                    // same order as the close button in Content.
                    focusRequester.requestFocus()
                    raiseEvent(GISFeatureItemScreenEvents.OnCloseDisplayGroupEvent)
                }
            },
        )
    }

    /**
     * The view model hears about the selection first, and then the pager scrolls in the
     * background. For example, with groups [A, B, C], selecting C scrolls to page 2.
     */
    private fun onDisplayGroupSelected(
        raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
        scope: CoroutineScope,
        pagerState: PagerState,
        attachmentsUiState: State<AttributesUiState?>,
        displayGroup: DisplayGroupsDisplayItem,
    ) {
        // This is raised even when the group is not in the current list.
        raiseEvent(GISFeatureItemScreenEvents.OnDisplayGroupSelectedEvent(displayGroup))
        // The scroll runs in the composition scope, so it is cancelled if the screen leaves
        // composition during the animation.
        scope.launch {
            // Moves the pager to the page of the selected display group.
            val page = attachmentsUiState.value?.displayGroupList?.indexOf(displayGroup) ?: -1
            // indexOf returns -1 for a group that is absent and the elvis operator gives -1 for a
            // null list. In both cases no scroll happens.
            if (page >= 0) {
                pagerState.animateScrollToPage(page)
            }
        }
    }

    // Read-only attribute list; shows a single "failed to load" row when there are no attributes.
    @Composable
    private fun readOnlyAttributes(
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        readOnlyUIState: State<AttributesUiState>,
    ) {
        // A map of attributes. Its keys identify entries, and its values are the attribute UI
        // states drawn below.
        val domainItemAttributes = readOnlyUIState(readOnlyUIState).domainItemAttributes
        // Both a null map and an empty map lead to the failed-to-load placeholder instead of a
        // blank pane.
        if (domainItemAttributes.isNullOrEmpty()) {
            // Placeholder built from a string field type with the literal label "Empty Text", an
            // empty value and two false flags. The visible failure message comes from errorText.
            val emptyState = AttributeUiState(
                FieldType.FieldTypeString,
                "Empty Text",
                "",
                false,
                false,
                errorText = text(SharedRes.strings.failed_to_load),
            )
            // Value changes are discarded here, since this pane is read-only. UI events still go
            // to onUiEvent.
            Attribute(
                emptyState,
                remember { { _: AttributeEditorUiEvent.ValueChangedEvent -> } },
                onUiEvent,
                ModusTheme.colors.onPrimary,
            )
        } else {
            // key(entry.key) ties each Attribute's remembered state to its map key, so entries
            // that are added, removed or reordered do not take over another attribute's state.
            readOnlyUIState(readOnlyUIState).domainItemAttributes?.forEach { entry ->
                key(entry.key) {
                    Attribute(
                        entry.value,
                        remember { { _: AttributeEditorUiEvent.ValueChangedEvent -> } },
                        onUiEvent,
                        ModusTheme.colors.onPrimary,
                    )
                }
            }
        }
    }

    // Lays out the unsynced indicator, the quick actions, the display groups list and the attributes container.
    @Composable
    private fun contentColumn(
        viewModel: GISFeatureItemViewModel,
        raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
        scope: CoroutineScope,
        pagerState: PagerState,
        attachmentsUiState: State<AttributesUiState?>,
        quickAction: MutableState<QuickActions?>,
        onQuickActionItemsClicked: MutableState<(QuickActionItems) -> Unit>,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        readOnlyUIState: State<AttributesUiState>
    ) {
        // Fills the scrollable area and stacks its children from the top in the order listed.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // isUnsynced() returns a State whose value is read here. Reading it in this scope
            // means this column recomposes when the value changes.
            if ((viewModel.isUnsynced()).value) {
                // Divider above the unsynced row. A matching divider follows the row, so the
                // indicator is fenced on both sides.
                HorizontalDivider(
                    modifier = Modifier
                        .background(color = ModusTheme.colors.outline)
                )
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = AttributesPadding, vertical = AttributesPadding),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The test tag lets UI tests find the unsynced icon.
                    Image(
                        painter = painterResource(SharedRes.images.ic_unsynced),
                        contentDescription = stringResource(SharedRes.strings.unsynced),
                        modifier = Modifier.kmpTestTag("Unsynced Icon")
                    )
                }
                HorizontalDivider(
                    modifier = Modifier
                        .background(color = ModusTheme.colors.outline)
                )
            }
            // Nothing is composed for quick actions until the effect in Content stores them.
            quickAction.value?.let {
                QuickActionsView(
                    quickActions = it,
                    onQuickActionItemClicked = onQuickActionItemsClicked.value
                )
            }
            // This divider is always drawn, whether or not quick actions are present.
            HorizontalDivider(
                modifier = Modifier
                    .background(color = ModusTheme.colors.outline)
            )
            // A null group list is passed straight through. The selection lambda is remembered on
            // its four inputs, and onDisplayGroupSelected both raises the event and scrolls the
            // pager.
            DisplayGroupList(attachmentsUiState.value?.displayGroupList, remember(raiseEvent, scope, pagerState, attachmentsUiState) { { item: DisplayGroupsDisplayItem -> onDisplayGroupSelected(raiseEvent, scope, pagerState, attachmentsUiState, item) } })
            // The attribute rows are drawn inside this container on the onPrimary background.
            AttributesContainer(
                content = { readOnlyAttributes(onUiEvent, readOnlyUIState) },
                backgroundColor = ModusTheme.colors.onPrimary
            )
        }
    }
    /**
     * Read-only layout: contentColumn placed inside a vertically scrollable area that takes the
     * space left in the column.
     */
    @Composable
    private fun readOnlyAttributesPane(
        viewModel: GISFeatureItemViewModel,
        raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
        scope: CoroutineScope,
        pagerState: PagerState,
        attachmentsUiStateDelegate: State<AttributesUiState?>,
        quickActionDelegate: MutableState<QuickActions?>,
        onQuickActionItemsClicked: MutableState<(QuickActionItems) -> Unit>,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        readOnlyUIStateDelegate: State<AttributesUiState>,
        boxWithConstraintsScope: BoxWithConstraintsScope,
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier =  Modifier
        ) {
            // Starts at offset 0 and is remembered only while the pane stays composed. A pane that
            // leaves and re-enters composition starts at the top again.
            val state = rememberScrollState(0)
            // weight(1f) gives the Scrollable all the height remaining in this Column, so the
            // content scrolls inside the pane instead of growing past it.
            Scrollable(
                modifier = Modifier.weight(1f),
                scrollState = state,
            ) {
                contentColumn(
                    viewModel,
                    raiseEvent,
                    scope,
                    pagerState,
                    attachmentsUiStateDelegate,
                    quickActionDelegate,
                    onQuickActionItemsClicked,
                    onUiEvent,
                    readOnlyUIStateDelegate,
                )
            }
        }
    }

    /**
     * Edit layout: picks the display group to show and routes editor UI events and display group
     * changes to the view model before composing FeatureEditScreenComposable.
     */
    @Composable
    private fun editAttributesPane(
        viewModel: GISFeatureItemViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        featureAttributeUiStateDelegate: State<AttributesUiState?>,
        selectedDisplayGroupDelegate: State<DisplayGroupsDisplayItem?>,
        boxWithConstraintsScope: BoxWithConstraintsScope,
    ) {
        // The height comes from the BoxWithConstraints that screenBody wraps around this pane.
        val maxScreenHeight = boxWithConstraintsScope.maxHeight
        // Read once per composition. The same value supplies both the fallback group and the
        // editor state.
        val featureAttributeUiState = featureAttributeUiStateDelegate.value
        // Read through .value, so this composable recomposes when the selected edit group changes.
        val title = viewModel.selectedDisplayGroupItemInEditMode.value?.title
        // Without a titled group selected in edit mode, the first display group is shown
        val selectedDisplayGroup =
            if (title.isNullOrEmpty()
            ) {
                // Null when there is no attribute state, no group list or an empty group list.
                featureAttributeUiState?.displayGroupList?.firstOrNull()
            } else {
                // For example, with no titled edit group the first group of the list is shown.
                // Once a group titled "Details" is selected, the collected
                // selectedDisplayGroupDelegate value is used instead.
                selectedDisplayGroupDelegate.value
            }
        // Each editor UI event reaches the view model together with the navigation callbacks and
        // FeatureEditScreen.updatedFields, which is read at the time of each call.
        val onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit =
            remember(viewModel, onNavigate, onNavigateForResult) {
                { uiEvent: AttributeEditorUiEvent ->
                    viewModel.onUiEvent(
                        e = uiEvent,
                        onNavigate = onNavigate,
                        onNavigateForResult = onNavigateForResult,
                        updatedFields = FeatureEditScreen.updatedFields,
                    )
                }
            }

        // Only OnUpdateDisplayGroupEvent is handled, and it changes the selected edit group. All
        // other domain item events are ignored.
        val onDomainItemEvent = remember(viewModel) {
            { domainItemEvent: DomainItemEvents ->
                when (domainItemEvent) {
                    is DomainItemEvents.OnUpdateDisplayGroupEvent -> {
                        viewModel.updateSelectedDisplayGroupInEditMode(domainItemEvent.selectedDisplayGroup)
                    }
                    else -> {}
                }
            }
        }

        // The same selected group that was chosen above goes to the editor, so the editor and the
        // selection logic stay in step.
        FeatureEditScreen.FeatureEditScreenComposable(
            maxScreenHeight = maxScreenHeight,
            attributesUiState = featureAttributeUiState,
            selectedDisplayGroup = selectedDisplayGroup,
            onUiEvent = onUiEvent,
            onDomainItemEvent = onDomainItemEvent
        )
    }


    /**
     * Called from the creatable classifications sheet with the chosen activity type.
     */
    private fun onCreatableClassificationSelected(
        onClose: () -> Unit,
        scope: CoroutineScope,
        viewModel: GISFeatureItemViewModel,
        activityTypeDisplayItem: ActivityTypeDisplayItem,
    ) {
        // The close handler launches its own hide animation and flag reset, so closing starts
        // before the create call below is launched.
        onClose()
        scope.launch {
            // The domain item is created from the chosen type's classificationId. The call runs in
            // the composition scope.
            viewModel.createDomainItemWithFeaturesAction(activityTypeDisplayItem.classificationId)
        }
    }


    /**
     * Builds a create-related-activity event for the chosen classification and hands it to the
     * identify features helper.
     */
    private fun onRelatedActivityClassificationClicked(
        viewModel: GISFeatureItemViewModel,
        classificationId: String,
    ) {
        // The column name is looked up for each classification through the helper's
        // createDomainItemHelper.
        val identifyEvent =
            IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
                classificationId = classificationId,
                columnName =
                viewModel.identifyFeaturesHelper.createDomainItemHelper.getRelatedActivityAttributeColumnName(
                    classificationId,
                ),
            )
        // The helper receives the event directly. No screen event is raised for it.
        viewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent(identifyEvent)
    }

    // Screen body: attribute panes, action buttons, classification sheets, dialogs and the hierarchy button.
    @Composable
    private fun screenBody (
        viewModel: GISFeatureItemViewModel,
        creatableClassificationSheetState: SheetState,
        scope: CoroutineScope,
        showCreateRelatedActivityClassificationsSheet: MutableState<Boolean>,
        showHierarchyButtonBottomPadding: Ref.FloatRef,
        scaffoldState: BottomSheetScaffoldState,
        peekHeight: MutableState<Dp>,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        bottomSheetNavigator: Navigator,
        moreActionsSheetState: SheetState,
        raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
        localUriHandler: UriHandler,
        bottomPaddingForDoubleActionButton: Ref.FloatRef,
        showCreatableClassificationsSheet: MutableState<Boolean>,
        onBackWithResult: (Any?) -> Unit,
        selectedDisplayGroupItem: State<DisplayGroupsDisplayItem?>,
        attachmentsUiState: State<AttributesUiState?>,
        pagerState: PagerState,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        focusRequester: FocusRequester,
        readOnlyView: State<Boolean>,
        readOnlyUIState: State<AttributesUiState>,
        quickAction: MutableState<QuickActions?>,
        onQuickActionItemsClicked: MutableState<(QuickActionItems) -> Unit>,
        featureAttributeUiState: State<AttributesUiState?>,
        showAttributesEditorView: State<Boolean>,
        showActionButtons: State<Boolean>,
        uiEvents: State<IdentifyFeatureUIEvents?>,
    ) {
        // The outer Box lets the hierarchy button overlay the bottom end of the body through
        // align. The sheets and the dialog are composed after the Column, so they are drawn above
        // it.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier,
            propagateMinConstraints = false
        ) {
            // The body column fills the screen on the surface color. Each pane inside it takes the
            // remaining height through weight(1f).
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = ModusTheme.colors.surface),
            ) {
                // First case: a selected display group together with attachment state shows only
                // the attribute editor. Column and Box are inline, so the return below leaves
                // screenBody entirely, and the sheets, the dialog and the hierarchy button are
                // skipped too.
                if (currentSelectedDisplayGroupItem(selectedDisplayGroupItem) != null && currentAttachmentsUiState(attachmentsUiState) != null) {
                    BoxWithConstraints(
                        modifier = Modifier
                            .weight(1f),
                    ) {
                        // The BoxWithConstraints supplies the receiver scope that
                        // attributeEditorContent needs for maxHeight.
                        attributeEditorContent(
                            pagerState,
                            viewModel,
                            onValueChanged,
                            onUiEvent,
                            scope,
                            raiseEvent,
                            attachmentsUiState,
                            selectedDisplayGroupItem,
                            focusRequester,
                        )
                    }
                    // Nothing else is shown while a display group item with attachments is selected
                    return
                }
                // Second case: read-only view. While its state is loading, a loading indicator
                // replaces the pane.
                if (readOnlyView(readOnlyView)) {
                    // The isLoading check comes before the pane, so the attributes are never drawn
                    // from a partly loaded state.
                    if (readOnlyUIState(readOnlyUIState).isLoading) {
                        AttributesLoading()
                    } else {
                        // this is passed on as the BoxWithConstraintsScope parameter of the pane.
                        BoxWithConstraints(
                            modifier = Modifier
                                .weight(1f),
                        ) {
                            readOnlyAttributesPane(
                                viewModel,
                                raiseEvent,
                                scope,
                                pagerState,
                                attachmentsUiState,
                                quickAction,
                                onQuickActionItemsClicked,
                                onUiEvent,
                                readOnlyUIState,
                                this
                            )
                        }
                    }
                } else if (!readOnlyView(readOnlyView)) {
                    // Third case: edit view. Nothing is composed here until the edit state and its
                    // group list exist.
                    val state: AttributesUiState? = currentFeatureAttributeUiState(featureAttributeUiState)
                    // Only the group list is checked. An empty list still composes the edit pane,
                    // and its fallback group is then null.
                    if (state?.displayGroupList != null) {
                        // Collected only on this branch. Its value feeds the selected-group choice
                        // in editAttributesPane.
                        val selectedDisplayGroup = viewModel.selectedDisplayGroupItemInEditMode.collectAsState()
                        BoxWithConstraints(
                            modifier = Modifier
                                .weight(1f),
                        ) {
                            // Receives the edit state holder, not its value, and reads it inside
                            // its own scope.
                            editAttributesPane(
                                viewModel,
                                onNavigate,
                                onNavigateForResult,
                                featureAttributeUiState,
                                selectedDisplayGroup,
                                this
                            )
                        }
                    }
                }
                // The buttons below are composed only while the attribute editor view is closed.
                if (!showAttributesEditorView(showAttributesEditorView)) {
                    // With edit rights, the edit button is drawn and the hierarchy button is moved
                    // up to the double-button padding.
                    if (viewModel.canEdit.value) {
                        // For example, the padding rises from 93 to 150 for this pass. Content
                        // creates a new box set to 93 on each of its compositions.
                        showHierarchyButtonBottomPadding.element = bottomPaddingForDoubleActionButton.element
                        val modifier: Modifier = Modifier
                        val fullWidthModifier: Modifier = modifier
                            .fillMaxWidth()
                            .background(color = ModusTheme.colors.surface)
                        val buttonModifier: Modifier = fullWidthModifier
                            .padding(all = 10.dp)
                            .kmpTestTag("GISFeatureItemScreen-EditButton")
                        val buttonText: String = text(SharedRes.strings.edit)
                        val buttonStyle: ButtonStyle = ButtonStyle.PRIMARY
                        // Opens the editor. While it is open, showAttributesEditorView is true and
                        // this whole block is skipped.
                        val onClick: () -> Unit = remember(viewModel) { { viewModel.showEditScreen() } }
                        ModusButton(
                            text = buttonText,
                            modifier = buttonModifier,
                            style = buttonStyle,
                            onClick = onClick
                        )
                    }
                    // The create or add button appears only when the view model allows creating
                    // from GIS. The mode then chooses which button.
                    if (showActionButtons(showActionButtons)) {
                        // ADD_CHILD_MODE_DISABLED and every other mode fall into the else branch,
                        // so no button is drawn for them.
                        when (viewModel.mode) {
                            GISFeatureMode.GIS_FEATURE_MODE -> {
                                val modifier: Modifier = Modifier
                                val fullWidthModifier: Modifier = modifier
                                    .fillMaxWidth()
                                    .background(color = ModusTheme.colors.surface)
                                val buttonModifier: Modifier = fullWidthModifier
                                    .padding(all = 10.dp)
                                    .kmpTestTag("GISFeatureItemScreen-CreateButton")
                                // Without a parent domain item, the button creates an item. With
                                // one, it creates a related activity.
                                val buttonText: String = if (viewModel.parentDomainItemId == null) {
                                    text(SharedRes.strings.create)
                                } else {
                                    text(SharedRes.strings.create_related_activity)
                                }
                                val buttonStyle: ButtonStyle = ButtonStyle.OUTLINE_PRIMARY
                                val icon: ImageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight
                                // The same parentDomainItemId check picks the sheet: the creatable
                                // classifications sheet with no parent, the related-activity sheet
                                // with one.
                                val onClick: () -> Unit = remember(
                                    viewModel,
                                    showCreatableClassificationsSheet,
                                    showCreateRelatedActivityClassificationsSheet
                                ) { {
                                    if (viewModel.parentDomainItemId == null) {
                                        showCreatableClassificationsSheet.value = true
                                    } else {
                                        showCreateRelatedActivityClassificationsSheet.value = true
                                    }
                                } }
                                ModusButton(
                                    text = buttonText,
                                    modifier = buttonModifier,
                                    leftIcon = null,
                                    rightIcon = icon,
                                    style = buttonStyle,
                                    onClick = onClick
                                )
                            }
                            // Add-child mode returns this feature to the caller instead of
                            // creating anything.
                            GISFeatureMode.ADD_CHILD_MODE -> {
                                val modifier: Modifier = Modifier
                                val fullWidthModifier: Modifier = modifier
                                    .fillMaxWidth()
                                    .background(color = ModusTheme.colors.surface)
                                val buttonModifier: Modifier = fullWidthModifier
                                    .padding(all = 10.dp)
                                    .kmpTestTag("GISFeatureItemScreen-AddButton")
                                val buttonText: String = text(SharedRes.strings.add)
                                val buttonStyle: ButtonStyle = ButtonStyle.OUTLINE_PRIMARY
                                // The feature goes back wrapped in a one-element list through
                                // onBackWithResult.
                                val onClick: () -> Unit = remember(
                                    onBackWithResult,
                                    viewModel
                                ) { { onBackWithResult(listOf(viewModel.featureItem)) } }
                                ModusButton(
                                    text = buttonText,
                                    modifier = buttonModifier,
                                    trailingIcon = null,
                                    style = buttonStyle,
                                    onClick = onClick
                                )
                            }
                            else -> {
                                // No button for the remaining modes.
                                Unit
                            }
                        }
                    }
                }
            }
            // Composed while the flag is true. The show effect below opens the sheet each time it
            // enters composition.
            if (showCreatableClassificationsSheet(showCreatableClassificationsSheet)) {
                // Remembered without keys. The scope and the sheet state it captures are
                // remembered for the life of Content. The flag is cleared only after hide()
                // finishes, so the sheet stays composed during its hide animation.
                val onClose: () -> Unit = remember { {
                    scope.launch {
                        creatableClassificationSheetState.hide()
                        showCreatableClassificationsSheet.value = false
                    }
                } }
                // filterClassificationsForGISAsset is passed as true. Picking an option goes
                // through onCreatableClassificationSelected, which closes the sheet and then
                // creates the item.
                viewModel.creatableClassificationSheetDelegate.CreatableClassificationsSheet(
                    createDomainItemHelper = viewModel.createDomainItemHelper,
                    sheetState = creatableClassificationSheetState,
                    onOptionSelected = remember(
                        scope,
                        viewModel
                    ) { { activityTypeDisplayItem: ActivityTypeDisplayItem ->
                        onCreatableClassificationSelected(onClose, scope, viewModel, activityTypeDisplayItem)
                    } },
                    onClose = onClose,
                    filterClassificationsForGISAsset = true
                )
                // The Unit key runs this once each time the sheet enters composition. Every time
                // the flag turns true the sheet opens again (fully: its state skips partial expansion).
                LaunchedEffect(
                    key1 = Unit,
                    block = {
                        creatableClassificationSheetState
                            .show()
                    }
                )
            }
            // Composed while its flag is true. The sheet calls onSheetClose to clear the flag,
            // which removes the sheet.
            if (showCreateRelatedActivityClassificationsSheet(showCreateRelatedActivityClassificationsSheet)) {
                viewModel.identifyFeaturesHelper.creatableClassificationSheetDelegate.CRAClassificationSheet(
                    createDomainItemHelper = viewModel.identifyFeaturesHelper.createDomainItemHelper,
                    scope = scope,
                    onClick = remember(viewModel) { { activityTypeId: String ->
                        onRelatedActivityClassificationClicked(viewModel, activityTypeId)
                    } },
                    onSheetClose = remember(showCreateRelatedActivityClassificationsSheet) { {
                        // Clearing the flag is the sheet's only close action here. Any hiding
                        // animation is left to the sheet itself.
                        showCreateRelatedActivityClassificationsSheet.value = false
                    } })
            }
            // Read through .value during composition, so a dialog state set by the view model
            // shows the dialog on the next composition.
            val templateDialogState: DialogState? = viewModel.dialogDelegate.dialogState.value
            if (templateDialogState != null) {
                ActivityTemplateDialog(
                    viewModel = viewModel,
                    dialogState = templateDialogState,
                    onNavigateForResult = onNavigateForResult,
                )
            }
            // Shown only when the view model allows it and the attribute editor view is closed.
            if (viewModel.showHierarchyButton.value && !showAttributesEditorView(showAttributesEditorView)) {
                // Aligned to the bottom end of the outer Box, lifted by 93 or 150 dp depending on
                // whether the edit button was composed in this pass.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .padding(
                            end = 16.dp,
                            bottom = showHierarchyButtonBottomPadding.element.dp,
                        )
                        .align(alignment = Alignment.BottomEnd),
                    propagateMinConstraints = false
                ) {
                    val hierarchyButtonText: String = stringResource(SharedRes.strings.hierarchy)
                    val modifier: Modifier = Modifier
                        .kmpTestTag("hierarchyButton")
                    val buttonSize: ButtonSize = ButtonSize.DEFAULT
                    val buttonStyle: FloatingActionButtonStyle = FloatingActionButtonStyle.TERTIARY
                    val hierarchyIcon: ImageResource = SharedRes.images.ic_map_hierarchy
                    // Remembered on the scope, the view model and the scaffold state. halfExpand
                    // is read at each tap, not when the lambda is built.
                    val onClick: () -> Unit = remember(
                        scope,
                        viewModel,
                        scaffoldState
                    ) { { scope.launch {
                            // halfExpand false gives a full expand() and halfExpand true gives
                            // partialExpand().
                            if (needToShowHierarchySheet(viewModel)) {
                                scaffoldState.bottomSheetState.expand()
                            } else {
                                scaffoldState.bottomSheetState.partialExpand()
                            }
                        } } }
                    ModusFloatingActionButton(
                        text = hierarchyButtonText,
                        modifier = modifier,
                        leftImageResource = hierarchyIcon,
                        size = buttonSize,
                        style = buttonStyle,
                        onClick = onClick
                    )
                }
            }
            // The hierarchy sheet is composed only while its state is not hidden. It starts
            // hidden, so nothing is composed until the button opens it.
            if (scaffoldState.bottomSheetState.isVisible) {
                // Closing partially expands the sheet instead of hiding it, so it stays composed
                // at its peek height.
                val onClose: () -> Unit = remember(scope, scaffoldState) { { scope.launch {
                        scaffoldState.bottomSheetState.partialExpand()
                    } } }
                ShowHierarchyBottomSheet(
                    bottomSheetScaffoldState = scaffoldState,
                    peekHeight = peekHeight,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    viewModel = viewModel,
                    bottomSheetNavigator = bottomSheetNavigator,
                    closeSheet = onClose
                )
            }
            // Read once here. The cast below reads the same State again within the same
            // composition.
            val uIEvents: IdentifyFeatureUIEvents? = uiEvents(uiEvents)
            if ((uIEvents is IdentifyFeatureUIEvents.MoreActionHierarchy)) {
                // The cast holds because the is-check above has just matched the same value.
                val hierarchy: IdentifyFeatureUIEvents.MoreActionHierarchy =
                    uiEvents(uiEvents) as IdentifyFeatureUIEvents.MoreActionHierarchy
                // Decides whether the open-in-web-app item is added to the sheet.
                val webAppEnabled: Boolean = hierarchy.isOpenInWebAppEnabled
                // Zoom sends the feature carried by the hierarchy event, not this screen's own
                // feature.
                val onZoomAction: () -> Unit = remember(raiseEvent, hierarchy) { {
                    raiseEvent(GISFeatureItemScreenEvents.OnHierarchyGisFeatureZoomEvent(hierarchy.featureItem))
                } }
                // Open in web app raises the same event as the quick action, carrying the current
                // UriHandler.
                val onOpenInWebApp: () -> Unit = remember(raiseEvent, localUriHandler) { {
                    raiseEvent(GISFeatureItemScreenEvents.OpenInWebAppEvent(localUriHandler))
                } }
                // Remembered on the scope, the sheet state and the view model.
                val onClose: () -> Unit = remember(
                    scope,
                    moreActionsSheetState,
                    viewModel
                ) { { scope.launch {
                        // hide() suspends until the sheet is hidden, so the event is cleared only
                        // after the more-actions sheet is gone.
                        moreActionsSheetState.hide()
                        viewModel.resetEvent()
                    } } }
                // The sheet stays composed until resetEvent clears the UI event. onClose clears it
                // only after the hide animation has finished.
                MoreActionSheetMain(
                    moreActionsSheetState = moreActionsSheetState,
                    isOpenInWebAppEnabled = webAppEnabled,
                    onSubCategoryZoomClicked = onZoomAction,
                    onSubCategoryOpenInWebAppClicked = onOpenInWebApp,
                    onClose = onClose
                )
            }
        }
    }
    /**
     * Connects DialogComposable to the view model. List selections and dialog actions both go back
     * through viewModel together with the dialog state that was shown.
     */
    @Composable
    private fun activityTemplateDialogContent(
        dialogState: DialogState,
        viewModel: GISFeatureItemViewModel,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // Remembered on the view model, the dialog state and the callback, so a new dialog state
        // gives a handler that reports against that state.
        val onDialogListItemSelected: (DialogListContentItem, Map<ExtraArgKey, Any?>) -> Unit =
            remember(viewModel, dialogState, onNavigateForResult) {
                { dialogListContentItem, extraData ->
                    viewModel.onDialogListItemSelected(
                        dialogState,
                        dialogListContentItem,
                        // Keys whose value is null carry nothing for the view model.
                        extraData.mapNotNull { (key, value) -> value?.let { key to it } }.toMap(),
                        onNavigateForResult
                    )
                }
            }
        // Dialog actions go to handleDialogActions. List item selections use the handler above.
        DialogComposable(
            originalDialogState = dialogState,
            onItemSelected = onDialogListItemSelected,
            onActionClicked = remember(viewModel) {
                { viewModel.handleDialogActions(it) }
            }
        )
    }

    /**
     * Reads the flag passed to the hierarchy sheet as showActionButtons.
     */
    private fun showHierarchyActionButtons(showHierarchyActionButtons: State<Boolean>): Boolean =
        showHierarchyActionButtons.value

    /**
     * Only writes an info log line when the hierarchy sheet's create button is pressed.
     */
    private fun onHierarchyCreateClicked(propertyId: String) {
        info("Track Analytics: Create button clicked from ShowHierarchyBottomSheet on GISFeatureItemScreen")
    }

    /**
     * Matches the selected id against the same localized strings used as item ids in
     * MoreActionSheetMain. An id that matches neither string does nothing.
     */
    private fun onMoreActionItemSelected(
        onSubCategoryZoomClicked: () -> Unit,
        onSubCategoryOpenInWebAppClicked: () -> Unit,
        selectedItem: String
    ) {
        when (selectedItem) {
            text(SharedRes.strings.zoom_to_location) -> onSubCategoryZoomClicked()
            text(SharedRes.strings.open_in_web_app) -> onSubCategoryOpenInWebAppClicked()
        }
    }
}

// No-op event handler
private fun ignoreUiEvent(it: AttributeEditorUiEvent) {
}

// No-op value change handler
private fun ignoreValueChangedEvent(it: AttributeEditorUiEvent.ValueChangedEvent) {
}

// No-op navigation handler
private fun ignoreNavigation(it: String) {
}

/**
 * The single path from screen events to the view model. Every event goes with both navigation
 * callbacks, so the view model can navigate or wait for a result.
 */
private fun raiseScreenEvent(
    viewModel: GISFeatureItemViewModel,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    event: GISFeatureItemScreenEvents,
) {
    viewModel.raiseEvent(event, onNavigate, onNavigateForResult)
}

/**
 * Read by screenBody, together with the selected group, to decide whether the attribute editor is
 * shown.
 */
private fun currentAttachmentsUiState(attachmentsUiState: State<AttributesUiState?>): AttributesUiState? {
    return attachmentsUiState.value
}

/**
 * Read by screenBody before composing the edit pane.
 */
private fun currentFeatureAttributeUiState(featureAttributeUiState: State<AttributesUiState?>): AttributesUiState? = featureAttributeUiState.value

/**
 * Returns the selected display group, or null when none is selected.
 */
private fun currentSelectedDisplayGroupItem(selectedDisplayGroupItem: State<DisplayGroupsDisplayItem?>): DisplayGroupsDisplayItem? {
    return selectedDisplayGroupItem.value
}
