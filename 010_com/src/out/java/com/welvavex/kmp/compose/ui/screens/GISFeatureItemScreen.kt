package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.rememberNavigator

/**
 * The Scaffold content lambda below never reads its padding parameter, so the lint warning for an
 * unused Scaffold padding is suppressed here.
 */
@Suppress("UnusedMaterialScaffoldPaddingParameter")
@OptIn(ExperimentalMaterial3Api::class)
object GISFeatureItemScreen {
    /**
     * Route of this screen; the ROUTE_ keys below are the query parameter names that go with it.
     */
    const val route = "/gis-feature-screen"
    const val screenTitle = "Feature Screen"
    const val ROUTE_QUERY_FEATURE_ID = "featureId"
    const val ROUTE_GIS_FEATURE_MODE = "gisFeatureMode"
    const val ROUTE_PARENT_DOMAIN_ITEM_ID = "parentDomainItemId"
    const val ROUTE_QUERY_FEATURE_GEOMETRY = "featureGeometry"
    const val ROUTE_QUERY_ENTITY_NAME = "entityName"
    const val ROUTE_QUERY_DESCRIPTION_NAME = "description"
    const val ROUTE_QUERY_DISPLAY_VALUE = "displayValue"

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
                viewModel.onScreenEvent(
                    event = value,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult
                )
            }
        }

        val attachmentsUiState = viewModel.attachmentsUIState.collectAsState()
        val featureAttributeUiState = viewModel.featureEditAttributesUIState.collectAsState()
        val selectedDisplayGroupItem = viewModel.selectedDisplayGroupItem.collectAsState()

        val bottomPaddingForSingleActionButton = 93.dp
        var bottomPaddingForDoubleActionButton = 150.dp
        var showHierarchyButtonBottomPadding = bottomPaddingForSingleActionButton

        // The page count follows the display group list and is 0 until the attachments state has
        // loaded.
        val pagerState = rememberPagerState { attachmentsUiState.value?.displayGroupList?.size ?: 0 }

        // With a group selected the header shows its title, plus the count when showItemCount is
        // set (title "Assets" with 3 items gives "Assets (3)"). With no group selected it falls
        // back to the title parameter.
        val screenHeaderTitle: String? =
            selectedDisplayGroupItem.value?.let { tabItem ->
                if (tabItem.showItemCount)
                    "${tabItem.title} (${tabItem.itemsCount})"
                else
                    "${tabItem.title}"
            } ?: title

        val readOnlyUIState = viewModel.readOnlyUIState.collectAsState()
        val readOnlyView = viewModel.readonlyView.collectAsState()

        // Done requests focus on the screen's focusable root modifier, which takes focus away from
        // whatever child held it.
        val focusRequester = remember { FocusRequester() }

        val showAttributesEditorView = viewModel.showAttributesEditorView.collectAsState()
        val uiEvents = viewModel.uiEvents.collectAsState()

        val scope = rememberCoroutineScope()
        // With skipPartiallyExpanded the sheet is either fully expanded or hidden.
        val creatableClassificationSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        val showCreatableClassificationsSheet = rememberSaveable { mutableStateOf(false) }
        val showCreateRelatedActivityClassificationsSheet = rememberSaveable { mutableStateOf(false) }
        // 350.dp is the default peek height, and it is restored whenever the standard sheet is
        // hidden.
        val peekHeight = remember { mutableStateOf(350.dp) }
        // A navigator of its own for the sheet content, so the sheet scenes below change routes
        // without touching the outer navigation.
        val newFeatureNavigator =
            rememberNavigator("featureDetailBottomsheetNavigator")
        val moreActionsSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        val uriHandler = LocalUriHandler.current
        val navigationTarget = viewModel.navigationTarget.collectAsState()
        val pendingQuickAction = remember { mutableStateOf<QuickActionItems?>(null) }
        // Null or empty targets are ignored. After navigating, the target is reported as handled
        // so the view model can clear it, which lets an equal target later fire this effect again.
        LaunchedEffect(navigationTarget.value) {
            navigationTarget.value?.takeIf { it.isNotEmpty() }?.also { target ->
                onNavigate(target)
                viewModel.onNavigationTargetHandled()
            }
        }
        // Keyed on Unit, so this collector runs once for as long as the screen is in composition
        // and keeps only the latest quick action.
        LaunchedEffect(Unit) {
            viewModel.quickActionNavigation.collect { target ->
                pendingQuickAction.value = target
            }
        }
        // Any non-null UI event closes the more-actions sheet.
        LaunchedEffect(uiEvents.value) {
            uiEvents.value?.let {
                scope.launch { moreActionsSheetState.hide() }
            }
        }
        val snackBarDelegate = LocalSnackbarProvider.current
        // Messages with empty text are never shown.
        LaunchedEffect(Unit) {
            viewModel.snackBarMessage.collect {
                if (it.message.isNotEmpty()) {
                    snackBarDelegate.showSnackBar(it)
                }
            }
        }
        // This effect will trigger when the feature items is added or updated.
        viewModel.featureItemsAddRequest?.let { featureItemsAddRequest ->
            LaunchedEffect(featureItemsAddRequest) {
                // The result goes back first, then the request is marked handled so a later
                // recomposition does not send it again.
                onBackWithResult(featureItemsAddRequest)
                viewModel.onHandledFeatureItemsRequest()
            }
        }
        // Hiding the sheet resets the peek height, clears both action lists and re-enables the
        // toolbar menu items. The lambda always returns true, so no state change is ever refused.
        val bottomSheetScaffoldState = rememberStandardBottomSheetState(
            initialValue = SheetValue.Hidden,
            confirmValueChange = { sheetValue ->
                if (sheetValue == SheetValue.Hidden) {
                    peekHeight.value = 350.dp
                    viewModel.allActions.clear()
                    viewModel.toolbarActions.clear()
                    peekHeight.value = 350.dp
                    viewModel.enableToolbarMenuActionItems()
                }
                true
            },
            skipHiddenState = false
        )
        val scaffoldState = rememberBottomSheetScaffoldState(
            bottomSheetState = bottomSheetScaffoldState
        )

        // Controls whether the floating action buttons are composed at all.
        val showActionButtons = viewModel.canCreateDomainItemFromGIS.collectAsState()

        // Remembered without keys, so the lambda keeps the raiseEvent and uriHandler from the
        // first composition. The same instance is passed to the items container and to the FAB
        // container.
        val onQuickActionItemsClicked = remember {
            mutableStateOf<(QuickActionItems) -> Unit>({ action ->
                raiseEvent(GISFeatureItemScreenEvents.OnQuickActionClicked(action, uriHandler))
            })
        }

        val modifier = Modifier
            .focusRequester(focusRequester)
            .focusable()

        ScreenWrapper(
            modifier = modifier,
            title = screenHeaderTitle,
            onBack = {
                if (showAttributesEditorView.value) {
                    viewModel.updateAttributeEditor(false)
                } else {
                    onBack()
                }
            },
            onDoneClick = {
                focusRequester.requestFocus()
                raiseEvent(GISFeatureItemScreenEvents.OnCloseDisplayGroupEvent)
            },
            showTitleCloseButton = selectedDisplayGroupItem.value == null
        ) {
            // The double footer shows only in read-only view, and only when there is read-only
            // footer state or when the selected display group allows editing related items.
            Scaffold(
                bottomBar = {
                    if ((readOnlyView.value && readOnlyUIState.value.readOnlyUIState.isNotEmpty()) || (attachmentsUiState.value?.displayGroupList?.any { it.isSelected && it.isEditRelatedItemsEnabled } == true && readOnlyView.value)) {
                        val styleUIState = viewModel.attachmentItemStyleUIState.collectAsState()
                        val attachmentStyleState = viewModel.attachmentStyleState.collectAsState()

                        // A missing tag becomes "", which matches no enum name, so the styles view
                        // stays off. Styles are offered for SEGMENT, ISSUES, or ACTIVITIES on a
                        // point layer.
                        val tag = readOnlyUIState.value.tag ?: ""
                        FeatureAttachmentDoubleFooter(
                            styleUIState = styleUIState.value,
                            onShowStylesAlert = {},
                            isProfileLoaded = viewModel.profileItemSelected.value,
                            attachmentStyleState = attachmentStyleState.value,
                            readOnlyUIState = readOnlyUIState.value.readOnlyUIState,
                            onRivenEvent = raiseEvent,
                            isDarkThemeEnabled = GISDefault.BottomNavBackground,
                            enableStylesView = tag == FeatureAttachmentDataType.SEGMENT.name ||
                                    tag == FeatureAttachmentDataType.ISSUES.name || (tag == FeatureAttachmentDataType.ACTIVITIES.name && viewModel.gisFeatureData?.layerType == LayerType.POINT.value),
                            currentTabName = tag,
                            onNavigate = onNavigate,
                            isEnabledProfileIcon = viewModel.profileDetails !== null
                        )
                    }
                }
            )
            {
                ScaffoldWithActions(
                    content = {
                        PinnedLessSheetScaffold(
                            sheetContainerColor = colorResource(id = Res.colors.colorPrimary),
                            sheetPeekHeight = peekHeight.value,
                            sheetContent = {
                                SheetNavHostContainer(
                                    defaultInitialRoute = "",
                                    navigator = newFeatureNavigator,
                                    scrollEnabled = true,
                                ) {
                                    // The empty route is the sheet's initial route and shows the
                                    // attachments tab.
                                    scene(route = "") {
                                        ItemAttachmentsTabScreen.Content(
                                            viewModel = viewModel,
                                            painter = Welvavex.drawables.directions_car_black,
                                            onNavigateBack = {
                                                raiseEvent(GISFeatureItemScreenEvents.OnBack)
                                            },
                                            onNavigate = onNavigate,
                                            showAttachmentScreen = {}
                                        )
                                    }
                                    scene(route = AttributeEditorScreenRoute()) {
                                        CustomAttributesItemsList(
                                            modifier = Modifier.padding(GISDefault.GeneralPadding),
                                            attributeListViewModelState = featureAttributeUiState,
                                            onRivenEvent = raiseEvent,
                                            isReadOnly = readOnlyView.value,
                                            isScrollEnabled = true,
                                            showEditAttributeIcon = true
                                        )
                                    }
                                    // This route and the one below render the same classification
                                    // content from the current UI event.
                                    scene<ClassificationSelectionScreenRoute> {
                                        CreateRelatedActivityClassificationsContent(
                                            state = uiEvents.value,
                                            onBack = raiseEvent
                                        )
                                    }
                                    scene<FeatureRelatedCreateActivitiesRoute> {
                                        CreateRelatedActivityClassificationsContent(
                                            state = uiEvents.value,
                                            onBack = raiseEvent
                                        )
                                    }
                                }
                            },
                            snackbarHost = {
                                SnackbarHost(
                                    modifier = Modifier.padding(bottom = showHierarchyButtonBottomPadding),
                                    hostState = it
                                )
                            },
                            scaffoldModifier = Modifier.pagerTabIndicatorOffset(
                                pagerState,
                                attachmentsUiState.value?.displayGroupTabs
                                    ?: emptyList()
                            ),
                            scaffoldState = scaffoldState
                        ) {
                            val showAlert = viewModel.alertDialogState.collectAsState()
                            val showSnackBar = viewModel.snackBarMessage.collectAsState()

                            // A spinner shows until the attachments state is non-null. The
                            // non-null assertion relies on this check.
                            if (attachmentsUiState.value != null) {
                                FeatureItemsContainer(
                                    viewModel = viewModel,
                                    featureAttachmentState = attachmentsUiState.value!!,
                                    featureAttributeUiState = featureAttributeUiState.value,
                                    isReadOnly = readOnlyView.value,
                                    pagerState = pagerState,
                                    showAttachmentsCountIcon = false,
                                    showAlertIcon = false,
                                    onActionItemsClicked = onQuickActionItemsClicked.value,
                                    onValueChanged = onValueChanged,
                                    onUiEvent = onUiEvent,
                                    onNavigate = onNavigate,
                                    onNavigateForResult = onNavigateForResult,
                                    onValueSubmit = {
                                        viewModel.updateContactAttributeState(it)
                                    },
                                    shouldUpdateContentItems = {
                                        viewModel.updatePadding.collectAsState().value
                                    },
                                    showAttachmentScreen = { style, type ->
                                        scope.launch {
                                            viewModel.onAttachmentStyleApplied(
                                                style = style,
                                                type = type
                                            )
                                        }
                                    },
                                    openVideoCamera = {},
                                    proceedWithoutSave = {
                                        viewModel.onPageTypeSelected(it)
                                    }

                                )
                            } else {
                                Box(modifier = Modifier.fillMaxSize()) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.align(Alignment.Center),
                                        color = GISDefault.ThemeColor
                                    )
                                }
                            }

                            when {
                                // Only the first matching branch is composed. From highest to
                                // lowest precedence: save-changes prompt, generic alert, open-map
                                // prompt, the two unsaved-changes prompts, and last the snackbar.
                                viewModel.showSaveChanges && viewModel.alertMessage.isNotEmpty() -> Pair(
                                    first = viewModel.alertTitle,
                                    second = viewModel.alertMessage
                                ).alertDialogChanges(
                                    rem = { raiseEvent },
                                    onUiEvent = onUiEvent,
                                    save = {
                                        onValueChanged(it)
                                    },
                                    cancel = {
                                        viewModel.resetSaveState()
                                    }
                                )

                                // Both title and message must be non-empty. Either button resets
                                // the pair to empty strings, which dismisses the dialog.
                                showAlert.value.first.isNotEmpty() && showAlert.value.second.isNotEmpty() -> showAlert
                                    .value.alertDialog(
                                        ok = { viewModel.alertDialogState.value = Pair("", "") },
                                        cancel = { viewModel.alertDialogState.value = Pair("", "") }
                                    )

                                // Dismissing the open-map prompt drops the pending quick action.
                                viewModel.showOpenMapApp -> {
                                    viewModel.showOpenMapAppAlert(
                                        onResult = raiseEvent,
                                        onBack = {
                                            pendingQuickAction.value = null
                                        },
                                        uriHandler = uriHandler
                                    )

                                }
                                viewModel.showUnsavedChangesToProceed -> {
                                    viewModel.showUnsavedChangesAlert(
                                        onResult = raiseEvent
                                    )
                                }
                                // Same alert as above, but with proceedWithoutSave set, for
                                // changes on a different item.
                                viewModel.showUnsavedChangesForOtherItem -> {
                                    viewModel.showUnsavedChangesAlert(
                                        onResult = raiseEvent,
                                        proceedWithoutSave = true
                                    )
                                }

                                // Shown only when no dialog branch above applies.
                                showSnackBar.value.message.isNotEmpty() -> {
                                    SnackbarDelegate(
                                        snackbarHostState = scaffoldState.snackbarHostState,
                                    ).showSnackBar(showSnackBar.value, scope)
                                }
                            }
                        }
                    },
                    floatingActionButton = {
                        Column(
                            modifier = Modifier
                                .windowInsetsPadding(WindowInsets.safeContent)
                        ) {
                            if (showActionButtons.value) {
                                FeatureModifyActionFabContainer(
                                    onActionItemsClicked = onQuickActionItemsClicked.value,
                                    isReadOnly = readOnlyView.value
                                ) { actionHeight, actionsCount ->
                                    // Calculate the updated bottom padding dynamically based on button count
                                    val updatedPadding = when (actionsCount) {
                                        1 -> {
                                            bottomPaddingForSingleActionButton // General padding for a single button
                                        }

                                        2 -> {
                                            bottomPaddingForDoubleActionButton
                                        }

                                        else -> {
                                            bottomPaddingForSingleActionButton // for any other button count
                                        }
                                    }

                                    // Update the padding outside of the composition phase
                                    LaunchedEffect(updatedPadding) {
                                        showHierarchyButtonBottomPadding = updatedPadding
                                    }

                                }
                            }
                        }
                    }
                )
            }
        }
    }

}
