/*
 * Builds a module screen from view-model state. ModuleView wraps a bottom-sheet host around a
 * NavHost with map, documents and settings scenes, and ModuleViewScaffoldContent stacks a filter
 * bar, a NavHost driven by the bottom-bar navigator, a snackbar prompt, progress dialogs,
 * permission prompts and flag-driven dialogs. ModuleViewModel and MapViewModel expose flows that
 * are read as Compose State through collectAsState, and most user actions go back as
 * ModuleViewEvents through raiseEvent. The selected tab index, compared with ModuleViewScreens
 * ordinals, decides what the filter bar, bottom bar and floating button show, while the route and
 * split content pick the top bar.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

// Functions of another version of the module screen, taken out of ModuleView.kt: a second
// ModuleView(onLogout, onAppSelect, completion), its scaffold, top bars, chips and slots. They call
// names that no part defines, and nothing built calls them.

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.MediaCaptureManager
import com.welvavex.kmp.compose.BarcodeScanner
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.permissions.compose.BindEffect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.rememberNavigator
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.ScaffoldState
import androidx.compose.ui.Alignment
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.content.login.localLoginViewTestTag
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.IconButton
import androidx.compose.runtime.derivedStateOf
import com.welvavex.data.repository.domainitem.QueryState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.ui.draw.shadow
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipBackgroundBlue
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.ui.common.BottomNavigationItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.jetbrains.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import kotlinx.collections.immutable.PersistentList
import com.welvavex.kmp.compose.ui.content.map.AssetItemsListBottomSheet
import com.welvavex.kmp.compose.ui.content.map.CreateClassificationListForAssetsBottomSheet
import com.welvavex.kmp.compose.ui.content.map.DomainItemsListBottomSheet
import androidx.compose.runtime.State
import com.welvavex.data.QueryResultState
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.util.info
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Surface
import com.welvavex.kmp.compose.OnScreenKeyboard
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentsUploadFAB
import kotlinx.coroutines.flow.map
import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.SavedQueryAssetItemListViewState
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.screens.MapScreen
import com.welvavex.kmp.compose.ui.screens.SettingsScreen
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.path
import moe.tlaster.precompose.navigation.scene
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import androidx.compose.ui.graphics.vector.ImageVector
import com.welvavex.kmp.compose.modus.ButtonSize
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.SnackbarDuration
import com.welvavex.data.repository.util.Duration
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.barcode.BarcodePermissionsPrompts
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.documents.showSingleButtonDialog
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import com.welvavex.kmp.compose.modus.ModusText
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.SheetState
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.semantics.semantics
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState
import com.welvavex.data.model.File
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable.Action
import com.welvavex.presenter.map.MapLayerSelectionModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import com.welvavex.kmp.compose.ui.content.documents.DocumentDescriptionBottomSheetView
import com.welvavex.kmp.compose.ui.content.documents.DocumentRenameBottomSheetView
import com.welvavex.kmp.compose.ui.content.map.BasemapListBottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapLayerConfigurationBottomSheet
import com.welvavex.kmp.compose.ui.content.map.OfflineMapAreasBottomSheetMoreActionContent
import com.welvavex.kmp.compose.ui.content.maplayer.MapLayerContent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import com.welvavex.kmp.compose.CustomKeyboardDismissHandler
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData


/**
 * Draws the module snackbar pinned to the top centre of the enclosing Box, which is why it is a
 * BoxScope extension: align only exists there. The snackbar type comes from the current
 * ModuleViewState, and dismissing it both clears the prompt flag in the view model and removes
 * whatever snackbar the scaffold host is showing.
 */
@Composable
private fun BoxScope.Prompt(
    scaffoldState: ScaffoldState,
    moduleViewModel: ModuleViewModel,
    uiState: ModuleViewState,
) {
    val snackBarType = uiState.snackBarType
    // The dismiss lambda is remembered with moduleViewModel and scaffoldState as keys, so
    // CustomSnackbar gets the same instance across recompositions and a new one only when either
    // object changes.
    CustomSnackbar(
        type = snackBarType,
        modifier = Modifier
            .align(Alignment.TopCenter)
            .kmpTestTag(localLoginViewTestTag.current.validationPrompt),
        onDismiss = remember(moduleViewModel, scaffoldState) {
            {
                // Clearing the flag first makes the caller stop composing Prompt, since
                // ModuleViewScaffoldContent shows it only while showPrompt is true; the host
                // dismissal then removes the snackbar already on screen, and the safe call makes
                // that step do nothing when no snackbar is current.
                moduleViewModel.raiseEvent(
                    ModuleViewEvents.ShowPrompt(
                        show = false
                    )
                )
                scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            }
        },
        snackbarHostState = scaffoldState.snackbarHostState
    )
}

/**
 * Picks one of three top bars. The documents route gets DocumentsTopBar; otherwise a menu of
 * options is built from ModuleViewState and either the map-legend bar or the general bar is drawn,
 * depending on the split content. identifyQueryResult and getDrillDownNavTitleCount are functions
 * rather than values, so the general bar reads them only when it needs them; the count defaults to
 * zero for callers that pass nothing.
 */
@Composable
private fun TopBarView(
    moduleViewState: ModuleViewState,
    topAppBarUiState: TopAppBarState,
    documentsUiState: DocumentsState,
    currentRoute: String?,
    moduleSplitContent: ModuleSplitContent,
    isBottomBarMapTabSelected: Boolean,
    identifyQueryResult: () -> Map<String, List<FeatureItem>>,
    getDrillDownNavTitleCount: () -> Int = { 0 },
    raiseEvent: (ModuleViewEvents) -> Unit
) {
    // Plain string equality: only exactly "/documents-view" selects the documents bar, and a null
    // route or a route carrying extra query text falls through to the else branch.
    if (currentRoute == "/documents-view") DocumentsTopBar(
        uiState = documentsUiState,
        raiseEvent = raiseEvent
    ) else {
        // Sync of activities is offered for fewer than 10 items, unless all activity types are selected
        val isSyncActivitiesAllowed =
            (moduleViewState.selectedActivityTypeId?.itemCount ?: 0) < 10 &&
                moduleViewState.selectedActivityTypeId?.classificationId != "ALL_ACTIVITY_TYPES"
        // Worked case for the flag above: with no selected activity type the count defaults to 0
        // and the null classification differs from the constant, so the sync entry is requested;
        // with an itemCount of 12 it is not. Of the returned items only those whose isVisible is
        // true reach the top bar.
        val optionMenuItemList = getOptionMenuItem(
            parentAppId = moduleViewState.parentAppId,
            projectName = moduleViewState.projectName,
            isMultiModuleEnabled = moduleViewState.showAppSwitcher,
            selectedTabIndex = moduleViewState.selectedTabIndex,
            supportsOnDemandLoading = moduleViewState.supportsOnDemandLoading,
            enableConfigSync = moduleViewState.enableConfigSync,
            enableFieldValidationSync = moduleViewState.enableFieldValidationSync,
            shouldAddSyncActivities = isSyncActivitiesAllowed,
            enableSmartFormsConfigSync = moduleViewState.enableSmartFormsConfigSync
        )
            .filter { it.isVisible }
        // check split screen enabled
        when (moduleSplitContent) {
            // The map legend replaces the whole top bar while it occupies the split area, and its
            // close action raises CloseModuleSplitContent. Every other split value gets the
            // general bar with the menu list built above. Both lambdas are remembered against the
            // function they call, so the bars see stable instances.
            ModuleSplitContent.MapLegend -> {
                MapLegendTopBar(remember(raiseEvent) {
                    { raiseEvent(ModuleViewEvents.CloseModuleSplitContent) }
                })
            }
            else -> GeneralModuleViewTopBar(
                uiState = topAppBarUiState,
                isBottomBarMapTabSelected = isBottomBarMapTabSelected,
                optionMenuList = optionMenuItemList,
                identifyQueryResult = identifyQueryResult,
                raiseEvent = raiseEvent,
                onDrillDownNavTitle = remember(getDrillDownNavTitleCount) {
                    { getDrillDownNavTitleCount() }
                }
            )
        }
    }
}

// Filter row of the module view: a saved-query chip when GIS queries are supported and a saved
// GIS query exists, otherwise (up to the map tab) a filter icon followed by a lazy row of filters.
@Composable
private fun AllFilterBar(
    moduleViewModel: ModuleViewModel,
    selectedTabIndex: Int
) {
    // Kept as a State object instead of a delegated value because AllFilterBarTabs receives the
    // State itself, while QueriesChip below gets only its current value.
    val selectedQueryUiState = moduleViewModel.selectedQueryUiState.collectAsState()
    val sortOptions = moduleViewModel.sortOptionsMapUiState
    val moduleUiState by moduleViewModel.uiState.collectAsState()
    val queriesUiState by moduleViewModel.queriesUiState.collectAsState()
    // True when at least one query is a GIS query whose id is not -1, the id that QueriesChip
    // titles with the plain saved-filter string. Example: ids [-1, 7], both GIS, give a count of
    // 1, so the chip row appears; with only [-1] it does not.
    val showSavedFilterChip by derivedStateOf {
        queriesUiState.queryStateList.count { it.isGisQuery && it.queryId != -1L } > 0
    }
    // With GIS queries supported the tab index is ignored and only the chip row can appear; if no
    // saved GIS query exists, nothing is drawn at all. Without that support the icon-and-tabs row
    // appears for every tab whose index is at or before the MAP ordinal.
    if (moduleUiState.isGisQueriesSupported) {
        if (showSavedFilterChip) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The method reference sends chip events straight to the view model without an
                // extra lambda.
                QueriesChip(selectedQueryUiState.value, moduleViewModel::raiseEvent)
            }
        }
    } else if (selectedTabIndex <= ModuleViewScreens.MAP.ordinal) {
        // A fixed 48dp height with 8dp vertical padding leaves 32dp for the icon and the chips,
        // the same height as the saved-query chip row above.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Tapping the filter icon raises AllFiltersIconEvent; the test tag lets UI tests find
            // the icon.
            IconButton(onClick = { moduleViewModel.raiseEvent(ModuleViewEvents.AllFiltersIconEvent) },
                modifier = Modifier.kmpTestTag("AllFilterIcon")) {
                AllFilterIconContent(moduleViewModel)
            }
            // The LazyListScope is passed as the last argument so AllFilterBarTabs can add its own
            // items to this row; the 5dp horizontal content padding keeps the first and last chip
            // off the edges.
            LazyRow(contentPadding = PaddingValues(horizontal = 5.dp), content = {
                AllFilterBarTabs(
                    selectedTabIndex,
                    moduleUiState,
                    selectedQueryUiState,
                    moduleViewModel,
                    sortOptions,
                    this
                )
            })
        }
    }
}

/**
 * File-private top-level flag: it lives for the whole process rather than in composition, so
 * recomposition never resets it and writing it never triggers recomposition.
 */
private var hasNavigatedToSavedFilters = false

/**
 * Preview entry point that renders ModuleView inside DimenProvider and BoxWithConstraints, once
 * for each state supplied by ModuleViewUiStateProvider. Events and the activity list callback do
 * nothing, so the preview shows layout only.
 */
@Preview
@Composable
internal fun ModuleViewPreview(
    modifier: Modifier = Modifier,
    @PreviewParameter(
        provider = ModuleViewUiStateProvider::class
    ) moduleViewUiState: ModuleViewUiState
) {
    DimenProvider {
        BoxWithConstraints {
            ModuleView(
                modifier = modifier,
                windowSizeClass = getWindowSizeClass(),
                moduleViewUiState = moduleViewUiState,
                onEvent = { },
                activityList = {

                }
            )
        }
    }
}

/**
 * Assist chip for the selected query. Title rules, checked in order: a GIS query with id -1 shows
 * the saved-filter string; any other GIS query shows the title and then the count, e.g. "Roads
 * (4)"; any non-GIS query puts the count first, e.g. "(4) Roads". Tapping the chip raises
 * QueryChipClickEvent.
 */
@Composable
internal fun QueriesChip(selectedQueryUiState: QueryState, onClickEvent: (ModuleViewEvents) -> Unit) {
    val title = when {
        (selectedQueryUiState.isGisQuery() && selectedQueryUiState.queryId == -1L) -> "${text(SharedRes.strings.saved_filter)}"
        selectedQueryUiState.isGisQuery() -> "${selectedQueryUiState.title} (${selectedQueryUiState.count})"
        else -> "(${selectedQueryUiState.count}) ${selectedQueryUiState.title}"
    }
    AssistChip(
        modifier = Modifier.padding(horizontal = 2.dp),
        onClick = remember(onClickEvent) { { onClickEvent(ModuleViewEvents.QueryChipClickEvent) } },
        shape = RoundedCornerShape(25.dp),
        label = {
            Text(
                text = title,
                style = MaterialTheme.typography.labelLarge,
            )
        },
        trailingIcon = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only a query id other than 0 makes the close icon a click target of its own,
                // raising ClearAllFiltersEvent. Setting indication to null means no ripple, and
                // the interaction source is remembered so it survives recomposition.
                if (selectedQueryUiState.queryId != 0L) {
                    Icon(
                        modifier = Modifier
                            .padding(start = 2.dp)
                            .size(16.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                enabled = true,
                                onClick = remember(onClickEvent) { { onClickEvent(ModuleViewEvents.ClearAllFiltersEvent) } },
                            ),
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Delete Chip",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                } else {
                    // For id 0 the same close icon is drawn with no click handler of its own, so
                    // it looks identical but clears nothing.
                    Icon(
                        modifier = Modifier.padding(start = 2.dp).size(16.dp),
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Delete Chip",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        },
        colors = AssistChipDefaults.assistChipColors(
            containerColor = filterChipBackgroundBlue,
            labelColor = filterChipText,
        ),
        elevation = AssistChipDefaults.elevatedAssistChipElevation(0.dp),
    )
}

/**
 * Adapter between State holders and TopBarView. It reads the module, top-bar and documents state
 * and the current route, derives the split content and whether the MAP tab is selected, and wraps
 * the two lazy lookups as lambdas that reread the tab index each time TopBarView calls them.
 */
@Composable
private fun moduleViewTopBar(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    stateDelegate: State<ModuleViewState>,
    topAppBarUiStateDelegate: State<TopAppBarState>,
    documentsUiStateDelegate: State<DocumentsState>,
    currentRouteDelegate: State<String?>
) {
    val state = getModuleViewState(stateDelegate)

    val uiState = readTopAppBarState(topAppBarUiStateDelegate)

    val documentsState = readDocumentsState(documentsUiStateDelegate)

    // A null route is replaced with the split-view route pattern, so TopBarView never sees null
    // from this caller and, in that case, never chooses the documents bar.
    val currentRoute = readCurrentRoute(currentRouteDelegate)
        ?: "/module-split-view/{domainItemId}?"

    val moduleSplitContent = getModuleViewState(stateDelegate).moduleSplitContent

    // Example: if the selected tab index equals ModuleViewScreens.MAP.ordinal this is true; any
    // other index, including tabs after MAP, gives false.
    val isBottomBarMapTabSelected =
        getModuleViewState(stateDelegate).selectedTabIndex == ModuleViewScreens.MAP.ordinal

    // The lookup is deferred: getAssetQueryResult runs only when TopBarView invokes the lambda,
    // and it checks the MAP tab again at that moment instead of using the value captured above.
    val assetQueryResult = {
        getAssetQueryResult(
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            isBottomBarMapTabSelected = getModuleViewState(stateDelegate).selectedTabIndex == ModuleViewScreens.MAP.ordinal
        )
    }

    // Pass a lambda to calculate the size each time it's called by TopBarView
    val drillDownNavTitlesSize = {
        getIdentifyFeaturesHelper(
            moduleViewModel = moduleViewModel, mapViewModel = mapViewModel,
            isBottomBarMapTabSelected = getModuleViewState(stateDelegate).selectedTabIndex == ModuleViewScreens.MAP.ordinal
        ).drillDownNavTitles.value.size
    }
    // Routes every top-bar event through raiseModuleViewEvent with this view model.
    val onViewEvent: (ModuleViewEvents) -> Unit = { event ->
        raiseModuleViewEvent(moduleViewModel = moduleViewModel, moduleViewEvents = event)
    }

    // --- Call TopBarView with prepared parameters ---

    TopBarView(
        moduleViewState = state,
        topAppBarUiState = uiState,
        documentsUiState = documentsState,
        currentRoute = currentRoute,
        moduleSplitContent = moduleSplitContent,
        isBottomBarMapTabSelected = isBottomBarMapTabSelected,
        identifyQueryResult = assetQueryResult,
        getDrillDownNavTitleCount = drillDownNavTitlesSize,
        raiseEvent = onViewEvent
    )
}

/**
 * Animated body of the module view. It is an AnimatedVisibilityScope extension, so it can only be
 * called from AnimatedVisibility content. It collects the top-bar and documents state and the
 * bottom navigator's route, starts the view effect and draws the content in an elevated surface.
 */
@Composable
private fun AnimatedVisibilityScope.AnimatedModuleViewContent(
    moduleViewModel: ModuleViewModel,
    bottomBarNavigator: Navigator,
    mapViewModel: MapViewModel,
    state: State<ModuleViewState>
) {
    val topBarState = moduleViewModel.topAppBarUiState.collectAsState()
    val documentsState = moduleViewModel.documentsUiState.collectAsState()
    // The navigator's current entry is mapped to its route pattern. Until the flow emits, the
    // split-view pattern is used, and a null entry yields a null route.
    val currentDestination by bottomBarNavigator.currentEntry.map { it?.route?.route }.collectAsState("/module-split-view/{domainItemId}?")

    // Keyed on Unit, so moduleViewEffect starts once when this enters composition and is cancelled
    // when it leaves, not rerun on every recomposition.
    LaunchedEffect(Unit) {
        moduleViewEffect(mapViewModel, moduleViewModel)
    }
    Surface(
        shadowElevation = 4.dp
    ) {
        moduleViewContent(
            moduleViewModel,
            mapViewModel,
            state,
            topBarState,
            documentsState,
            currentDestination
        )
    }
}

/**
 * Nothing is drawn when all projects are selected. Otherwise the bottom bar is shown unless the
 * app runs on Windows with the on-screen keyboard visible; it is hidden only in that one case.
 */
@Composable
private fun BottomBarSlot(
    moduleViewModel: ModuleViewModel,
    appName: String,
    isCompactScreen: Boolean,
    state: State<ModuleViewState>
) {
    if (!moduleViewModel.isAllProjectsSelected()) {
        val documentsState = moduleViewModel.documentsUiState.collectAsState()
        // Check if the onscreen keyboard is visible
        val onscreenKeyboardVisible = OnScreenKeyboard.keyboardState.collectAsState()
        val hideBottomBar by derivedStateOf {
            isWindows() && onscreenKeyboardVisible.value
        }

        if (!hideBottomBar) {
            // Selection stays enabled everywhere except on tab 3 outside the root folder. Tab 3
            // with isRootFolder false gives false; tab 3 at the root, or any other tab, gives
            // true. A chosen tab goes to raiseTabSelected.
            BottomBarView(
                appName,
                state.value.selectedTabIndex,
                isCompactScreen,
                selectionEnabled = (state.value.selectedTabIndex != 3 || documentsState.value.isRootFolder),
                isDocumentsSupported = (moduleViewModel.uiState.value as ModuleViewState).isDocumentsSupported,
                onTabSelected = { raiseTabSelected(moduleViewModel, it) }
            )
        }
    }
}

/**
 * Chooses at most one floating button, and the first match wins. The domain-item add button
 * appears when items may be added and the tab is before MAP; otherwise the asset add button
 * appears when asset classification is active; otherwise, on the documents tab, the upload button
 * appears if uploads are allowed. Example: on the MAP tab with canAddDomainItem true, the first
 * branch is skipped and the next ones are tried.
 */
@Composable
private fun FloatingActionSlot(
    moduleViewModel: ModuleViewModel,
    scope: CoroutineScope,
    onNavigateForResult: (route: String, onResult: (Boolean) -> Unit) -> Unit,
    onNavigate: (route: String) -> Unit,
    state: State<ModuleViewState>,
    documentsState: State<DocumentsState>
) {
    if (moduleViewModel.canAddDomainItem() && state.value.selectedTabIndex < ModuleViewScreens.MAP.ordinal) {
        // Both add buttons raise the same FabClickEvent and differ only in test tag, so tests can
        // tell which branch was taken.
        ModusFloatingActionIconButton(
            icon = Icons.Filled.Add,
            modifier = Modifier.kmpTestTag("domainItemCreateButton"),
            onClick = { moduleViewModel.raiseEvent(ModuleViewEvents.FabClickEvent) })
    } else if (GlobalState.isAssetClassification()) {
        ModusFloatingActionIconButton(
            icon = Icons.Filled.Add,
            modifier = Modifier.kmpTestTag("assetCreateButton"),
            onClick = { moduleViewModel.raiseEvent(ModuleViewEvents.FabClickEvent) })
    } else if (state.value.selectedTabIndex == ModuleViewScreens.DOCUMENTS.ordinal) {
        if (documentsState.value.canUpload) {
            // The collapsed form is used, and each chosen action is handed to
            // handleDocumentAddAction.
            DocumentsUploadFAB(isExtended = false, onAction = { action ->
                handleDocumentAddAction(scope, moduleViewModel, onNavigateForResult, onNavigate, action)
            })
        }
    }
}

/**
 * Splits document add actions. Markup map is navigated to inside a coroutine launched in the given
 * scope, so the caller returns at once; every other action becomes a DocumentUploadAction event
 * for the view model.
 */
private fun handleDocumentAddAction(
    scope: CoroutineScope,
    moduleViewModel: ModuleViewModel,
    onNavigateForResult: (route: String, onResult: (Boolean) -> Unit) -> Unit,
    onNavigate: (route: String) -> Unit,
    action: DocumentAddAction
) {
    if (action == DocumentAddAction.MARKUP_MAP) {
        scope.launch {
            navigateToMarkupMap(onNavigateForResult, moduleViewModel, onNavigate)
        }
    } else {
        // Delegate to ModuleViewModel
        moduleViewModel.raiseEvent(ModuleViewEvents.DocumentUploadAction(action))
    }
}

/**
 * Reacts to a bottom-sheet request. Identify-features content first moves the sheet navigator to
 * the expandable list, clearing the entries above the first one so repeated identifies do not pile
 * up. Map legend content is shown in the split area and returns early, so no sheet opens. Every
 * other content, identify included, is then opened with ShowBottomSheet.
 */
private fun onShowBottomSheet(
    bottomSheetNavigator: Navigator,
    moduleViewModel: ModuleViewModel,
    it: BottomSheetContent
) {
    when (it) {
        is BottomSheetContent.IdentifyFeaturesContent -> {
            bottomSheetNavigator.navigate(
                "/expandableList/{drillDownLevelId}",
                navOptions = NavOptions(
                    popUpTo = PopUpTo.First()
                )
            )
        }
        is BottomSheetContent.MapLegendBottomSheetContent -> {
            // The map legend is shown in the split content instead of the bottom sheet
            moduleViewModel.raiseEvent(
                ModuleViewEvents.SetModuleSplitContent(ModuleSplitContent.MapLegend)
            )
            return
        }
        else -> Unit
    }

    moduleViewModel.raiseEvent(ModuleViewEvents.ShowBottomSheet(it))
}

/**
 * Entry composable for this screen. It creates the bottom-sheet navigator, wires routing through
 * initialize, and hosts a NavHost for the map, documents and settings scenes inside the app theme
 * and the bottom sheet. The view models and the interactor come from Koin by default, so callers
 * can pass their own.
 */
@Composable
internal fun ModuleView(
    onLogout: () -> Unit,
    onAppSelect: (ModuleHandle) -> Unit,
    completion: Completion<Any>,
    moduleViewModel: ModuleViewModel = koinViewModel(),
    mapViewModel: MapViewModel = koinViewModel(),
    moduleViewInteractor: ModuleViewInteractor = koinInject(),
) {
    val bottomSheetNavigator = rememberBottomSheetNavigator()

    // Called directly in the composable body, so it runs on every recomposition of ModuleView, not
    // once.
    moduleViewModel.handleExpressOrder(completion)

    // Reports the module as loaded once, when ModuleView first enters composition.
    LaunchedEffect(Unit) {
        moduleViewInteractor.moduleLoaded()
    }

    // The navigation controller, the initial route and both navigate callbacks come from one route
    // state object, so the scenes below share the same navigation.
    val routeState = initialize(moduleViewModel, mapViewModel)
    val onNavigate = routeState.onNavigate
    val onNavigateForResult = routeState.onNavigateForResult
    val moduleViewState by moduleViewModel.uiState.collectAsState()


    // The effect is keyed on Unit and exists only while the flag is true. It runs once when the
    // flag becomes true, and runs again only if the flag goes false and then back to true.
    if (moduleViewState.offlineMapRegionUploaded) {
        LaunchedEffect(Unit) {
            errorRaisedByDownloadRegion(moduleViewModel)
        }
    }

    AppTheme {
        Surface {
            BottomSheet(
                bottomSheetNavigator = bottomSheetNavigator,
            ) {
                NavHost(
                    navController = routeState.navController,
                    initialRoute = routeState.initialRoute,
                ) {
                    scene(
                        route = MapScreen.route,
                        navTransition = splitHorizontalTransition(),
                    ) { backStackEntry ->
                        val domainItemId = backStackEntry.path<Long>("domainItemId")
                        // The id is read from the route path and may be null. It is used to
                        // highlight an item only while the map is in feature selection mode; in
                        // any other mode it is just passed on to the map content.
                        domainItemId?.let {
                            if (mapViewModel.uiState.value.mapMode.value == MapMode.FEATURE_SELECTION_MODE) {
                                mapViewModel.setHighlightDomainItemId(domainItemId)
                            }
                        }

                        val moduleUiState by moduleViewModel.uiState.collectAsState()
                        // Map availability is recomputed from the collected module state on each
                        // recomposition. Sheet actions from the map go through bottomSheetAction
                        // with the shared sheet navigator.
                        MapScreen.Content(
                            mapViewModel = mapViewModel,
                            domainItemId = domainItemId,
                            mapEnabled = mapEnabled(moduleUiState, moduleViewModel),
                            onBottomSheetAction = { content: BottomSheetContent ->
                                bottomSheetAction(bottomSheetNavigator, moduleViewModel, content)
                            },
                            onNavigate = onNavigate,
                            onNavigateForResult = onNavigateForResult,
                        )
                    }

                    // Documents scene: each tap is forwarded as an event carrying the folder id or
                    // the file, and the view model decides what opening means.
                    scene(
                        route = DocumentsScreen.route,
                        navTransition = crossFadeScaleTransition(),
                    ) { backStackEntry ->
                        val documentsUiState by moduleViewModel.documentsUiState.collectAsState()
                        DocumentsView.Content(
                            documentsUiState = documentsUiState,
                            onFolderClick = { folder ->
                                moduleViewModel.raiseEvent(ModuleViewEvents.OpenFolder(folder.id))
                            },
                            onFileClick = { file ->
                                moduleViewModel.raiseEvent(ModuleViewEvents.OpenFile(file))
                            },
                            onFileOptionsClick = { file ->
                                moduleViewModel.raiseEvent(ModuleViewEvents.FileOptionsMenuClicked(file))
                            },
                        )
                    }

                    // On logout the call is logged, the map view model is cleared and closed, and
                    // only then does the outer onLogout run. The home callback does nothing here,
                    // and the app chooser is reached through "/app-chooser".
                    scene(
                        route = SettingsScreen.route,
                        navTransition = crossFadeScaleTransition(),
                    ) { backStackEntry ->
                        SettingsScreen.Content(
                            onNavigateHome = {},
                            onLogout = {
                                info("SettingsScreen: onLogout called from ModuleView")
                                mapViewModel.clear()
                                mapViewModel.close()
                                onLogout()
                            },
                            navigateToAppChooser = {
                                onNavigate.invoke("/app-chooser")
                            },
                            onNavigate = onNavigate,
                        )
                    }
                }
            }
        }
    }
}

// Barcode-unavailable dialog: its surface wrapper and the column holding the texts and the
// dismiss button.
@Composable
private fun BarcodeUnavailableDialogSurface(
    showBarcodeNotAvailableDialog: MutableState<Boolean>
) {
    // Surface wrapper that gives the dialog content its background.
    Surface(
        content = {
            BarcodeUnavailableDialogContent(showBarcodeNotAvailableDialog)
        }
    )
}

@Composable
private fun BarcodeUnavailableDialogContent(
    showBarcodeNotAvailableDialog: MutableState<Boolean>
) {
    // Title, description and the OK row are stacked with 16dp between them inside 16dp padding,
    // and the button row is aligned to the end.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text(SharedRes.strings.barcode_unavailable_title),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.h3,
        )

        Text(
            text(SharedRes.strings.barcode_unavailable_description),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body1,
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // OK hides the dialog through setShowBarcodeNotAvailableDialog, which receives the
            // same MutableState that the caller watches.
            ModusButton(
                text = text(SharedRes.strings.settings_dialog_ok),
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .kmpTestTag("dismissButton"),
                null,
                style = ButtonStyle.PRIMARY,
                onClick = { setShowBarcodeNotAvailableDialog(showBarcodeNotAvailableDialog, false) }
            )
        }
    }
}

// Offline filter dialog content: a header row with a close button, a message
// and a row with the dismiss button. Both buttons hide the dialog.
@Composable
private fun OfflineFilterContent(moduleViewModel: ModuleViewModel) {
    // Same layout pattern as the barcode dialog, except that the header row puts the title and an
    // icon-only close button at opposite ends.
    Column (modifier =  Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = text(resource = SharedRes.strings.you_are_offline),

                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3
            )


            // Icon-only close button with an empty label; the remembered lambda keeps one instance
            // per view model.
            ModusButton(
                label = "",
                leadingIcon = SharedRes.images.close,
                buttonSize = ButtonSize.X_SMALL,
                style = ButtonStyle.ICON_ONLY,
                onClick = remember(moduleViewModel){
                    {
                        moduleViewModel.raiseEvent(
                            ModuleViewEvents.ToggleFilterRequiresConnectionDialog(
                                show = false
                            )
                        )
                    }
                }
            )
        }
        Text(
            text = text(resource = SharedRes.strings.you_are_offline_message),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body1
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The typed null picks the ModusButton variant whose leadingIcon is an ImageVector,
            // since a bare null would fit more than one.
            ModusButton(
                label = text(resource = SharedRes.strings.dismiss),
                leadingIcon = null as ImageVector?,
                style = ButtonStyle.SECONDARY,
                modifier = Modifier.kmpTestTag("offlineFilterDismissButton"),
                onClick = remember(moduleViewModel){
                    {
                        moduleViewModel.raiseEvent(
                            ModuleViewEvents.ToggleFilterRequiresConnectionDialog(
                                show = false
                            )
                        )
                    }
                }

            )
        }
    }
}

// Wraps the module content in a surface.
@Composable
internal fun ModuleViewSurface(
    moduleViewModel: ModuleViewModel,
) {
    Surface {
        moduleViewSurfaceContent(moduleViewModel)
    }
}

// Surface that hosts the content of the "sync already in progress" dialog.
@Composable
private fun moduleViewSurfaceContent(syncAlreadyInProgressDialog: MutableState<Boolean>) {
    Surface {
        moduleViewDialogContent(syncAlreadyInProgressDialog)
    }
}

/**
 * Content of the module screen: the filter bar, the navigation host, the prompt and the
 * dialogs shown over the module view.
 */
@Composable
private fun ModuleViewScaffoldContent(
   moduleViewModel: ModuleViewModel,
   scope: CoroutineScope,
   scaffoldState: ScaffoldState,
   snackBarDelegate: SnackbarDelegate,
   bottomBarNavigator: Navigator,
   initialRoute: String?,
   isCompactScreen: Boolean,
   topAppBarUiState: State<ModuleViewUiState>,
   state: State<ModuleViewUiState>,
   documentsUiState: State<DocumentsUiState>,
   mapViewModel: MapViewModel,
   bottomSheetNavigator: Navigator,
   domainItemLazyGridState: LazyGridState,
   onNavigateForResult: (location: String, domainItemId: String?) -> Unit,
   assetItemListViewNavigator: Navigator,
   onNavigate: (route: String) -> Unit,
   onLogout: () -> Unit,
   syncProgressViewState: State<SyncProgressViewState>,
   showBarcodeNotAvailableDialog: MutableState<Boolean>,
   filterNeedsConnectionDialog: MutableState<Boolean>,
   syncAlreadyInProgressDialog: MutableState<Boolean>,
   actionNeedsConnectionDialog: MutableState<Boolean>,
   paddingValues: PaddingValues,
) {
    // Only the scaffold's bottom padding is applied, so the content keeps clear of the bottom bar
    // but gets no top inset from here. Prompt is composed after the column, so it is drawn over
    // it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = paddingValues.calculateBottomPadding()),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This is the first tab flagged as selected, or null when none is; in that case the
            // filter bar stays hidden.
            val selectedTopBarTab = topAppBarUiState.value.tabs.firstOrNull { it.isSelected }
            // Three conditions must all hold for the filter bar: the tab is at or before MAP,
            // ACTIVITIES is the selected top tab, and the activity view fills the split area.
            if (state.value.selectedTabIndex <= ModuleViewScreens.MAP.ordinal &&
                selectedTopBarTab?.id == TobBarTab.ACTIVITIES.id &&
                state.value.moduleSplitContent == ModuleSplitContent.ActivityView
            ) {
                AllFilterBar(moduleViewModel = moduleViewModel, selectedTabIndex = state.value.selectedTabIndex)
            }

            // This runs during composition, so the snackbar is requested on every recomposition
            // while a non-empty message stays in the state. The dismiss handler raises
            // DismissSnackbar, and a missing type falls back to SUCCESS.
            documentsUiState.value.snackbarState?.let { snackbarState ->
                if (snackbarState.message.isNullOrEmpty().not()) {
                    // We need to show a snackbar.
                    snackBarDelegate.setOnSnackbarDismiss { moduleViewModel.raiseEvent(ModuleViewEvents.DismissSnackbar) }
                    // The library duration is mapped one to one from the app's Duration, e.g.
                    // Duration.SHORT becomes SnackbarDuration.Short. The when has no else branch,
                    // so these three are every value it accepts.
                    snackBarDelegate.showSnackbar(
                        content = snackbarState.message!!,
                        snackbarType = snackbarState.type ?: SnackbarType.SUCCESS,
                        showIcon = snackbarState.showIcon,
                        duration = when (snackbarState.duration) {
                            Duration.LONG -> SnackbarDuration.Long
                            Duration.SHORT -> SnackbarDuration.Short
                            Duration.INDEFINITE -> SnackbarDuration.Indefinite
                        },
                    )
                }
            }

            // Without an initial route, compact screens and the all-projects case start on
            // "/activity-view", while wider screens with a single project start on the split-view
            // pattern.
            NavHost(
                navigator = bottomBarNavigator,
                initialRoute = initialRoute
                    ?: if (isCompactScreen || moduleViewModel.isAllProjectsSelected()) {
                        "/activity-view"
                    } else {
                        "/module-split-view/{domainItemId}?"
                    },
            ) {
                // The route is built by replacing the module and project placeholders with the
                // labels the view model returns at that moment.
                scene(
                    route = DASHBOARD_VIEW_ROUTE
                        .replace("{$MODULE_KEY}", moduleViewModel.getModuleLabel())
                        .replace("{$PROJECTSS_KEY}", moduleViewModel.getSelectedProjectLabel()),
                ) {
                    DashboardViewContent(
                        moduleViewModel = moduleViewModel,
                    )
                }
                scene(route = INBOX_ROUTE) {
                    InboxViewContent(
                        moduleViewModel = moduleViewModel,
                        tabUiState = topAppBarUiState.value.tabs,
                    )
                }
                scene(route = FORMS_ROUTE) {
                    FormsViewContent(
                        moduleViewModel = moduleViewModel,
                        bottomSheetNavigator = bottomSheetNavigator,
                    )
                }
                scene(route = MAP_ROUTE) {
                    MapViewContent(
                        viewModel = mapViewModel,
                        bottomSheetNavigator = bottomSheetNavigator,
                    )
                }
                scene(route = MAP_ASSET_LIST_ROUTE) {
                    AssetItemListViewContent(
                        domainItemLazyGridState = domainItemLazyGridState,
                        viewModel = mapViewModel,
                        onNavigate = onNavigateForResult,
                        bottomSheetNavigator = assetItemListViewNavigator,
                    )
                }
                scene(route = OTHER_ROUTE) {
                    OptionsView(
                        onNavigate = onNavigate,
                        onLogout = onLogout,
                        tabUiState = topAppBarUiState.value.tabs,
                    )
                }
                // The account id is looked up in the entry's path map and is null when the route
                // carries none; UserAccountView receives it as is.
                scene(route = USER_ACCOUNT_OPTIONS_ROUTE) {
                    // Extract userId from route if present
                    // Route format: USER_ACCOUNT_OPTIONS_ROUTE/{$ARG_ACCOUNT_ID}
                    val userId = it.pathMap[ARG_ACCOUNT_ID]

                    UserAccountView(
                        moduleViewModel = moduleViewModel,
                        onLogout = onLogout,
                        tabUiState = topAppBarUiState.value.tabs,
                        userId = userId,
                    )
                }
                // The activity placeholder is filled with the selected project item's id, or with
                // an empty string when there is none. The activity id itself is then read from the
                // entry's path map and may be null.
                scene(
                    route = ACTIVITY_VIEW_ROUTE
                        .replace("{$MODULE_KEY}", moduleViewModel.getModuleLabel())
                        .replace("{$PROJECTSS_KEY}", moduleViewModel.getSelectedProjectLabel())
                        .replace("{$ACTIVITYS_KEY}", state.value.selectedProjectItemId?.id.orEmpty()),
                ) {
                    ActivitiesViewContent(
                        moduleViewModel = moduleViewModel,
                        activityId = it.pathMap[ARG_ACTIVITY_ID],
                        bottomSheetNavigator = bottomSheetNavigator,
                    )
                }
                scene(route = DOCUMENTS_ROUTE) {
                    DocumentsViewContent(
                        moduleViewModel = moduleViewModel,
                        topAppBarUiState = topAppBarUiState.value,
                        bottomSheetNavigator = bottomSheetNavigator,
                    )
                }
                scene(route = BARCODE_ROUTE) {
                    BarcodeViewContent(
                        moduleViewModel = moduleViewModel,
                        topAppBarUiState = topAppBarUiState.value,
                        bottomSheetNavigator = bottomSheetNavigator,
                    )
                }
                // Same substitution for the split-view route, with the domain item placeholder
                // filled from the selected project item's id, or left empty when there is none.
                scene(
                    route = MODULE_SPLIT_VIEW_ROUTE
                        .replace("{$MODULE_KEY}", moduleViewModel.getModuleLabel())
                        .replace("{$PROJECTSS_KEY}", moduleViewModel.getSelectedProjectLabel())
                        .replace("{$DOMAIN_ITEM_KEY}", state.value.selectedProjectItemId?.id.orEmpty()),
                ) {
                    // Extract domainItemId from route if present
                    AllProjectsViewContent(moduleViewModel = moduleViewModel, domainItemId = it.path<String>(DOMAIN_ITEM_KEY))
                }
            }
        }

        // Check for prompts if needed
        if (state.value.showPrompt) {
            // Composed inside the Box after the column, so it is drawn on top and can use Box
            // alignment.
            Prompt(
                scaffoldState = scaffoldState,
                moduleViewModel = moduleViewModel,
                uiState = state.value,
            )
        }
    }

    // Collected here, outside the Box, because the permission prompts and the locked folder dialog
    // below read them.
    val docsState by moduleViewModel.documentsUiState.collectAsState()
    val barcodeState by moduleViewModel.barcodeUiState.collectAsState()

    // Show our progress dialogs if necessary.
    if (syncProgressViewState.value.showProgressDialog) {
        // Sync progress dialog: its cancel action raises SyncCancelled, and the percent value
        // comes from the sync progress state.
        ShowProgressDialog(
            syncProgressViewState.value.message,
            { moduleViewModel.raiseEvent(ModuleViewEvents.SyncCancelled) },
            syncProgressViewState.value.percentComplete,
        )
    }

    // A separate progress dialog without a cancel button. Both flags are checked independently, so
    // both dialogs can be requested at once.
    if (state.value.showProgressDialog) {
        ShowProgressDialog(state.value.progressMessage, showCancelButton = false)
    }

    // Documents permissions
    PermissionsPrompts(
        state = docsState,
        delegate = moduleViewModel.documentsFileDelegate,
        coroutineScope = scope,
        onStateChange = { newState ->
            moduleViewModel.raiseEvent(
                ModuleViewEvents.DocumentPermissionStateChanged(
                    triggerUpload = newState.triggerUploadDocument,
                    triggerScan = newState.triggerScanDocument,
                ),
            )
        },
    )

    // Barcode permissions
    BarcodePermissionsPrompts(
        state = barcodeState,
        delegate = moduleViewModel.barcodeDelegate,
        coroutineScope = scope,
        onStateChange = { newState ->
            moduleViewModel.raiseEvent(ModuleViewEvents.BarcodePermissionStateChanged(scanError = newState.scanError))
        },
    )

    // Locked folder tapped dialog
    if (docsState.showLockedFolderTappedDialog) {
        // Shown while the documents state flags a tap on a locked folder; dismissal is reported as
        // DismissLockedFolderDialog rather than cleared locally.
        showSingleButtonDialog(
            title = text(SharedRes.strings.locked_folder_dialog_title),
            message = text(SharedRes.strings.locked_folder_dialog_message),
            buttonText = text(SharedRes.strings.settings_dialog_ok),
            onDismiss = { moduleViewModel.raiseEvent(ModuleViewEvents.DismissLockedFolderDialog) },
        )
    }

    // Barcode not available dialog
    if (showBarcodeNotAvailableDialog.value) {
        // Closable by back press or by a tap outside; either one sets the flag to false, which
        // removes the Dialog on the next recomposition.
        Dialog(
            onDismissRequest = { showBarcodeNotAvailableDialog.value = false },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
            ),
        ) {
            Surface {
            }
        }
    }

    // The connection and sync dialogs follow the same rule: each exists only while its flag is
    // true, and dismissal writes false back into that MutableState.
    if (filterNeedsConnectionDialog.value) {
        Dialog(
            onDismissRequest = { filterNeedsConnectionDialog.value = false },
        ) {
            Surface {
            }
        }
    }

    if (syncAlreadyInProgressDialog.value) {
        Dialog(onDismissRequest = { syncAlreadyInProgressDialog.value = false }) {
            Surface {
            }
        }
    }

    if (actionNeedsConnectionDialog.value) {
        Dialog(
            onDismissRequest = { actionNeedsConnectionDialog.value = false },
        ) {
            Surface {
            }
        }
    }
}



/**
 * Fills the bottom navigation row with one item per entry. An item is marked selected only when
 * selection is enabled and its id equals the selected index, but the icon switches on the index
 * alone. The title is drawn inside the icon slot as part of a column, so alwaysShowLabel does not
 * hide it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RowScope.bottomBarItemsContent(
    bottomBarItems: List<BottomNavigationItem>,
    appName: String,
    selectionEnabled: Boolean,
    selectedItemIndex: Int,
    onTabSelected: (Int) -> Unit,
) {
    // For the DOCUMENTS item the accessibility label is prefixed with the app name, e.g. appName
    // "Field" and title "Files" give "[Field] Files"; other items use the title alone.
    bottomBarItems.forEach { item ->
        val label =
            if (item.id == ModuleViewScreens.DOCUMENTS.ordinal)
                "[$appName] ${item.title}"
            else
                item.title

        // Only the indicator colour is overridden. The visible icon and text colours are set
        // directly below, so the item's own colour parameters do not reach them.
        val colors = NavigationBarItemDefaults.colors(
            indicatorColor = ModusTheme.colors.modusBottomNavigatorIndicator,
        )

        NavigationBarItem(
            selected = selectionEnabled && selectedItemIndex == item.id,
            onClick = { onTabSelected(item.id) },
            icon = {
                Column(
                    verticalArrangement = Arrangement.SpaceAround,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The image width is fixed at 24dp with 3dp padding, and it is tinted with the
                    // primary colour in both states.
                    Image(
                        if (item.id == selectedItemIndex) item.selectedIcon else item.unselectedIcon,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(3.dp)
                            .width(24.dp),
                        colorFilter = ColorFilter.tint(ModusTheme.colors.primary)
                    )
                    Text(
                        item.title,
                        modifier = Modifier
                            .padding(2.dp),
                        color = ModusTheme.colors.primary,
                        style = ModusTheme.typography.button3
                    )
                }
            },
            modifier = Modifier
                .semantics {
                    // Semantics are set through a helper that gets the receiver explicitly, using
                    // the label built above rather than the visible title.
                    bottomBarItemLabelSemantics(label, this)
                },
            alwaysShowLabel = false,
            colors = colors,
        )
    }
}

// Bottom sheet content callbacks

private fun createActivityTrackAnalytics(mapViewModel: MapViewModel, it: String) {
    // Forwards the given string to the map view model's activity track analytics.
    mapViewModel.onCreateActivityTrackAnalytics(it)
}

// Restarts BottomSheetScaffoldContent with the same arguments on recomposition.
@Composable
private fun bottomSheetScaffoldContentUpdate(
    sheetContent: BottomSheetContent,
    closeSheet: () -> Unit,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    mapViewModel: MapViewModel,
    peekHeight: MutableState<Dp>,
    moduleViewModel: ModuleViewModel,
    onNavigate: (String) -> Unit,
    onNavigateForResult: (title: String, data: Any?) -> Unit,
    bottomSheetNavigator: Navigator,
    raiseMapEvent: (MapEvent) -> Unit
) = BottomSheetScaffoldContent(
    sheetContent = sheetContent,
    closeSheet = closeSheet,
    bottomSheetScaffoldState = bottomSheetScaffoldState,
    bottomSheetScope = bottomSheetScope,
    mapViewModel = mapViewModel,
    peekHeight = peekHeight,
    moduleViewModel = moduleViewModel,
    onNavigate = onNavigate,
    onNavigateForResult = onNavigateForResult,
    bottomSheetNavigator = bottomSheetNavigator,
    raiseMapEvent = raiseMapEvent
)
