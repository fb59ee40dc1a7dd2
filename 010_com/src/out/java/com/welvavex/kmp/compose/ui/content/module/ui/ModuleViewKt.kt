/*
 * Builds the module screen in Compose and routes its user actions to two view models. The
 * composables subscribe to ModuleViewModel and MapViewModel flows with collectAsState, so each
 * emitted value recomposes them. They pass plain snapshots of that state, plus remembered
 * callbacks, down to the split view or the activity view. The private helpers turn those callbacks
 * into ModuleViewEvents or into navigation on either the nested list navigator or the outer
 * handler. moduleViewRoutes registers one scene per screen on a RouteBuilder. The dialog bodies
 * only write false into the MutableState<Boolean> they are given, which their caller uses to show
 * them.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import kotlin.jvm.internal.Ref
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.path
import androidx.compose.runtime.getValue
import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.PopUpTo
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import moe.tlaster.precompose.navigation.RouteBuilder
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey

/**
 * Split-view screen: reads the item id from the back stack entry, collects list, UI and
 * GIS-creation state, and passes their current values with remembered callbacks to
 * ModuleSplitView. It also writes the selected top bar tab into the shared Ref during composition,
 * so the caller sees the tab from the latest composition only.
 */
@Composable
private fun ModuleViewScreen(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    selectedTopBarTab: Ref.ObjectRef<DisplayGroupsDisplayItem?>,
    bottomSheetNavigator: Navigator,
    domainItemLazyGridState: LazyGridState,
    onNavigateForResult: (data: String, flag: Any) -> Unit,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    topAppBarUiState: State<TopAppBarUiState>,
    backStackEntry: BackStackEntry,
) {
    // Parsed as a Long from the entry's path parameter, whereas the scene builders below read the
    // same parameter as a String.
    val domainItemId = backStackEntry.path<Long>("domainItemId")
    // Each collectAsState subscribes this composable, so a new emission from the view model
    // recomposes the whole screen.
    val stateViewState = moduleViewModel.listUiState.collectAsState()
    val uiState = moduleViewModel.uiState.collectAsState()
    val baseMapGroupListState = mapViewModel.canCreateDomainItemFromGIS.collectAsState()
    // Hands the currently selected top bar tab back to the enclosing view.
    selectedTopBarTab.element = topAppBarUiState.value.tabs.firstOrNull { it.isSelected }

    val assetListViewState = moduleViewModel.assetListUiState.collectAsState()

    val savedQueryAssetListUiState = moduleViewModel.savedQueryAssetListUiState.collectAsState()
    // Reading .value here, during composition, is what ties recomposition to these states; the
    // split view gets plain values, not State objects.
    ModuleSplitView.SplitViewComposable(
        viewModel = moduleViewModel,
        uiState = uiState.value,
        stateViewState = stateViewState.value,
        assetListViewState = assetListViewState.value,
        savedQueryAssetListUiState = savedQueryAssetListUiState.value,
        identifyFeaturesHelper = moduleViewModel.identifyFeaturesHelper,
        mapEnabled = mapEnabled(uiState.value, moduleViewModel),
        onDomainItemSelected = remember(moduleViewModel) {{
            // remember keyed on the view model keeps the same lambda across recompositions; a new
            // one is created only when the view model instance changes.
            moduleViewModel.raiseEvent(ModuleViewEvents.DomainItemListSelectEvent(it.domainItemId))
        }},
        onDomainItemIdChanged = remember(moduleViewModel) {{ id: Long ->
            changeDomainItemId(moduleViewModel, id)
        }},
        reset = remember(moduleViewModel) {{moduleViewModel.reset()}},
        redirectTo3D = remember(moduleViewModel) {{
            moduleViewModel.raiseEvent(ModuleViewEvents.View3dModelsEvent())
        }},
        domainItemId = domainItemId,
        mapViewModel = mapViewModel,
        onNavigate = remember(bottomSheetNavigator, moduleViewModel) {{
            // The bottom sheet navigator is part of the key, so a different navigator produces a
            // new callback bound to it.
            openBottomSheetContent(bottomSheetNavigator, moduleViewModel, it)
        }},
        domainItemLazyGridState = domainItemLazyGridState,
        onNavigateForResult = onNavigateForResult,
        onHistoryTabListItemSelected = remember(moduleViewModel) {{
            // The history tab is made current before the selection event is raised, so the view
            // model already has that tab set when the event reaches it.
            moduleViewModel.current = moduleViewModel.findTab(TobBarTab.HISTORY)
            moduleViewModel.raiseEvent(ModuleViewEvents.HistoryTabListItemSelectEvent(it.eventId))
        }},
        topAppBarOnItemSelected = remember(moduleViewModel, assetItemListViewNavigator, onNavigate) {{
            // Keyed on all three captured values, so the lambda never calls a stale navigator or
            // navigation handler.
            navigateAssetTab(moduleViewModel, assetItemListViewNavigator, onNavigate, it)
        }},
        selectedTopBarItemId = topAppBarUiState.value.selectedTab ?: TobBarTab.ACTIVITIES.id,
        assetListNavigator = assetItemListViewNavigator,
        showAddBaseMap = baseMapGroupListState.value,
    )
}

// Content of the module screen's activity route: collects the list states, records the
// selected top bar tab and hands the states and callbacks to ActivityView.
@Composable
internal
fun ModuleViewBody(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    selectedTopBarTab: Ref.ObjectRef<DisplayGroupsDisplayItem?>,
    domainItemLazyGridState: LazyGridState,
    onNavigateForResult:  (String, Any?) -> Unit,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    topAppBarUiState: State<TopAppBarState>,
    state: State<ModuleViewState>,
    backStackEntry: BackStackEntry
) {
    // Property delegation reads .value where the variable is used, so the ActivityView call below
    // is what subscribes this scope to each state.
    val domainItemListViewState by moduleViewModel.listUiState.collectAsState()
    val showActionButtons by mapViewModel.canCreateDomainItemFromGIS.collectAsState()
    // firstOrNull yields null when no tab is flagged as selected, and null is then stored in the
    // Ref.
    selectedTopBarTab.element = topAppBarUiState.value.tabs.firstOrNull { it.isSelected }
    val assetItemListViewState by moduleViewModel.assetListUiState.collectAsState()
    val savedQueryAssetListUiState by moduleViewModel.savedQueryAssetListUiState.collectAsState()
    // Arguments are positional, so their order must follow ActivityViewComposable's parameter
    // order exactly. Reordering them could swap same-typed callbacks without a compile error. The
    // bound references moduleViewModel::raiseEvent and ::onSelectedTabChanged are remembered so
    // they stay the same instances across recompositions. If no tab is selected, the activities
    // tab id is used.
    ActivityView.ActivityViewComposable(
        moduleViewModel,
        domainItemListViewState,
        assetItemListViewState,
        savedQueryAssetListUiState,
        state.value.isGisQueriesSupported,
        moduleViewModel.identifyFeaturesHelper,
        remember(moduleViewModel) {
            { item: DomainItemListDisplayItem ->
                onDomainItemClicked(moduleViewModel, item)
            }
        },
        remember(moduleViewModel) {
            {  itemId: Long ->
                viewOnMap(moduleViewModel, itemId)
            }
        },
        remember(moduleViewModel) {
            {
                // A new View3dModelsEvent instance is created for every click.
                moduleViewModel.raiseEvent(
                    ModuleViewEvents.View3dModelsEvent()
                )
            }
        },
        domainItemLazyGridState,
        onNavigateForResult,
        remember(moduleViewModel, assetItemListViewNavigator, onNavigate) { { route: String ->
            navigateFromList(moduleViewModel, assetItemListViewNavigator, onNavigate, route)
        } },
        remember(moduleViewModel) { moduleViewModel::raiseEvent },
        remember(moduleViewModel) { moduleViewModel::onSelectedTabChanged },
        showActionButtons,
        topAppBarUiState.value.selectedTab ?: TobBarTab.ACTIVITIES.id,
        assetItemListViewNavigator,
        moduleViewModel.isAllProjectsSelected
    )
}

/**
 * Only the item id is given; the two other event arguments are passed as null.
 */
private fun viewOnMap(moduleViewModel: ModuleViewModel, itemId: Long) {
    moduleViewModel.raiseEvent(ModuleViewEvents.ViewOnMapEvent(itemId, null, null))
}

/**
 * Splits list navigation between the nested asset list navigator and the outer navigation handler.
 */
private fun navigateFromList(
    moduleViewModel: ModuleViewModel,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    route: String
) {
    // Routes that match the expandable-list pattern, ignoring any query part, stay inside the
    // nested list navigator. Every other route goes to onNavigate.
    if ("/expandableList/{drillDownLevelId}".matchesRouteIgnoringQuery(route)) {
        // The route is recorded in the view model before navigating, so the view model holds the
        // route the nested navigator is about to show.
        moduleViewModel.expandableViewCurrentRoute.value = route
        assetItemListViewNavigator.navigate(route)
    } else {
        onNavigate(route)
    }
}

/**
 * Decides how a requested bottom sheet is shown. Identify-features content first resets the bottom
 * sheet navigator to the expandable list and then shows the sheet. Map legend content replaces the
 * split content and shows no sheet. Any other content is only shown as a sheet.
 */
private fun handleBottomSheetContent(
    bottomSheetNavigator: Navigator,
    moduleViewModel: ModuleViewModel,
    bottomSheetContent: BottomSheetContent
) {
    if (bottomSheetContent is BottomSheetContent.IdentifyFeaturesContent) {
        // The pattern string itself, placeholder included, is the navigation target.
        // PopUpTo.First() clears the bottom sheet back stack down to its first entry, so repeated
        // identify requests do not stack copies.
        bottomSheetNavigator.navigate(
            "/expandableList/{drillDownLevelId}",
            NavOptions(popUpTo = PopUpTo.First())
        )
    } else if (bottomSheetContent is BottomSheetContent.MapLegendBottomSheetContent) {
        moduleViewModel.raiseEvent(
            ModuleViewEvents.SetModuleSplitContent(
                ModuleSplitContent.MapLegend
            )
        )
        // Returning here skips the ShowBottomSheet event below, so the legend appears in the split
        // view only.
        return
    }
    // Reached for identify-features content, after the navigation above, and for every content
    // type not handled earlier.
    moduleViewModel.raiseEvent(
        ModuleViewEvents.ShowBottomSheet(bottomSheetContent)
    )
}

// Registers the module's navigation scenes on the NavHost route builder.
private fun moduleViewRoutes(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    selectedTopBarTab: String,
    bottomSheetNavigator: Navigator,
    domainItemLazyGridState: LazyGridState,
    onNavigateForResult: (String, (Any?) -> Unit) -> Unit,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    topAppBarUiState: State<TopAppBarUiState>,
    moduleUiState: State<ModuleUiState>,
    onLogout: () -> Unit,
    navHost: RouteBuilder
) {
   // The trailing question mark marks domainItemId as optional in the route pattern, so the scene
   // also matches without an id. topAppBarUiState.value is read inside the scene, so the scene
   // recomposes when the top bar state changes.
   navHost.scene(
        route = "/module-split-view/{domainItemId}?",
    ) {
        // The id is passed on as a String; any conversion is left to the split screen.
        val domainItemId = it.path<String>("domainItemId")
            ModuleViewSplitScreen(
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            domainItemId = domainItemId,
            selectedTopBarTab = selectedTopBarTab,
            bottomSheetNavigator = bottomSheetNavigator,
            gridState = domainItemLazyGridState,
            onNavigateForResult = onNavigateForResult,
            itemListViewNavigator = assetItemListViewNavigator,
            onNavigate = onNavigate,
            topAppBarUiState = topAppBarUiState.value,
        )
    }
    // The activity scene takes no path parameter and reads the current module UI state when it
    // composes.
    navHost.scene(
        route ="/activity-view",
    ) {
        ModuleViewActivityScreen(
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            selectedTopBarTab = selectedTopBarTab,
            gridState = domainItemLazyGridState,
            onNavigateForResult = onNavigateForResult,
            itemListViewNavigator = assetItemListViewNavigator,
            onNavigate = onNavigate,
            topAppBarUiState = topAppBarUiState.value,
            moduleUiState = moduleUiState.value,
        )
    }
    // The map scene uses the same optional id pattern as the split view, and it also receives the
    // bottom sheet navigator.
    navHost.scene(
        route ="/map-view/{domainItemId}?",
    ){
        val domainItemId = it.path<String>("domainItemId")
        ModuleViewMapScreen(
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            domainItemId = domainItemId,
            bottomSheetNavigator = bottomSheetNavigator,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
        )
    }
    // The documents scene needs only the module view model.
    navHost.scene(
        route = "/documents-view",
    ){
        ModuleViewDocumentsScreen(
            moduleViewModel = moduleViewModel,
        ) }
    // The settings scene needs no module view model; logout is delegated to the onLogout callback.
    navHost.scene(
        route = "/settings"
    ) {
        ModuleViewSettingsScreen(
            mapViewModel = mapViewModel,
            onLogout = onLogout,
            onNavigate = onNavigate,
        )
    }
}

/**
 * Reading .value from inside a composable subscribes that composable to the documents state.
 */
private fun readDocumentsUiState(documentsUiState: State<DocumentsState>): DocumentsState =
    documentsUiState.value

/**
 * Same as above for the barcode state.
 */
private fun readBarcodeUiState(barcodeUiState: State<BarcodeState>): BarcodeState =
    barcodeUiState.value

// Forwards a non-null documents state to the view model.
private fun onDocumentsStateChanged(moduleViewModel: ModuleViewModel, state: DocumentsState?) {
    state?.let { moduleViewModel.updateDocumentsUiState(it) }
}

// Forwards a non-null barcode state to the view model.
private fun onBarcodeStateChanged(moduleViewModel: ModuleViewModel, state: BarcodeState?) {
    state?.let { moduleViewModel.updateBarcodeUiState(it) }
}

// Content of the dialog shown while another sync is in progress: a waiting
// message, a close icon button, an explanatory line and a dismiss button.
@Composable
private fun SyncInProgressDialogContent(syncAlreadyInProgressDialog: MutableState<Boolean>) {
    // Uses 16dp padding and 16dp gaps; the title row, the message and the button row stack from
    // the start edge.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(text = "Please wait", color = ModusTheme.colors.onSurface, style = ModusTheme.typography.h3)
            // Empty text with ICON_ONLY style makes this a close icon button in the top corner of
            // the title row.
            ModusButton(
                text = "",
                leadingIcon = SharedRes.images.close,
                size = ButtonSize.X_SMALL,
                style = ButtonStyle.ICON_ONLY,
                onClick = remember {{
                    // remember with no keys keeps the first lambda, so it writes to the
                    // MutableState given at first composition.
                    syncAlreadyInProgressDialog.value = false
                }},
            )
        }
        // This message and the title above are literal strings rather than SharedRes lookups, so
        // they are not localized.
        Text(text = "Another activity type is being synced, please wait for it to complete.", color = ModusTheme.colors.onSurface, style = ModusTheme.typography.body1)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // No leading icon: the button shows the text only.
            ModusButton(
                text = text(SharedRes.strings.dismiss),
                modifier = Modifier.kmpTestTag("offlineFilterDismissButton"),
                leadingIcon = null,
                style = ButtonStyle.SECONDARY,
                onClick = remember {{
                    // The dismiss button closes the dialog the same way as the close icon.
                    syncAlreadyInProgressDialog.value = false
                }},
            )
        }
    }
}

// Offline notice with a close button and a dismiss button; both hide the
// "action needs connection" dialog.
@Composable
@Suppress("CyclomaticComplexMethod", "LongMethod")
private fun OfflineNoticeContent(
    actionNeedsConnectionDialog: MutableState<Boolean>,
) {
    // Unlike the sync dialog, the click lambdas here are not remembered, so a new one is built on
    // each composition and always targets the current MutableState.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Header + close button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = text(SharedRes.strings.you_are_offline),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3,
            )
            // The close icon sits at the end of the header row because of SpaceBetween.
            ModusButton(
                text = "",
                leadingIcon = SharedRes.images.close,
                onClick = { actionNeedsConnectionDialog.value = false },
                size = ButtonSize.X_SMALL,
                style = ButtonStyle.ICON_ONLY,
            )
        }
        // Description text
        Text(
            text = text(SharedRes.strings.copy_unavailable),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body1,
        )
        // Dismiss button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Fills the row's width with 8dp of vertical padding. The test tag lets UI tests find
            // this button.
            ModusButton(
                text = text(SharedRes.strings.dismiss),
                modifier =
                    Modifier.fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .kmpTestTag("offlineActionDismissButton"),
                trailingIcon = null,
                style = ButtonStyle.SECONDARY,
                onClick = { actionNeedsConnectionDialog.value = false },
            )
        }
    }
}

/**
 * Passes map events straight to the map view model.
 */
private fun mapEventCallback(mapViewModel: MapViewModel, mapEvent: MapEvent) {
    mapViewModel.onMapEvent(mapEvent)
}

/**
 * Passes module events straight to the module view model.
 */
private fun moduleViewEventCallback(moduleViewModel: ModuleViewModel, moduleViewEvents: ModuleViewEvents) {
    moduleViewModel.raiseEvent(moduleViewEvents)
}


/**
 * Shows the clear-work-activities dialog. Its dismiss callback decides between raising the clear
 * event and just closing the dialog.
 */
@Composable
private fun clearWorkActivitiesDialog(
    dialogState: DialogState,
    moduleViewModel: ModuleViewModel
) {
    DialogComposable(
        dialogState = dialogState,
        dismissDialog = {
            // Only the confirming action clears; any other outcome just closes the dialog.
            when (it.performedAction) {
                DialogAction.POSITIVE -> {
                    // The safe cast yields null when the key is absent or the value is not a List.
                    // The element type is not checked at runtime, so any list passes through as
                    // List<Long>.
                    val clearQueryIds = it.extraArgs?.get(ExtraArgKey.CLEAR_QUERY_IDS) as? List<Long>
                    // When the ids are missing, null is passed as queriesIdsToBeCleared; what that
                    // means is decided by the event's handler.
                    moduleViewModel.raiseEvent(
                        ModuleViewEvents.OnClearWorkActivitiesEvent(queriesIdsToBeCleared = clearQueryIds)
                    )
                }
                else -> moduleViewModel.dismissClearWorkActivitiesDialog()
            }
        },
    )
}

/**
 * Body for a DisposableEffect. It marks the screen active when the effect starts and inactive in
 * onDispose, so the flag stays true while the effect is in composition. A key change runs the
 * dispose and then the start again.
 */
private fun activeScreenEffect(
    moduleViewModel: ModuleViewModel,
    scope: DisposableEffectScope
): DisposableEffectResult {
    moduleViewModel.setActiveScreen(isActive = true)
    // onDispose runs when the calling composable leaves composition or its effect keys change.
    return scope.onDispose {
        moduleViewModel.setActiveScreen(isActive = false)
    }
}

/**
 * Overflow icon with a 9dp primary-colored dot. The dot is drawn only while a filter is applied
 * for the current classification.
 */
@Composable
private fun filterBadgedBox(moduleViewModel: ModuleViewModel) {
    // The badge check runs on each composition of the badge slot. It reads GlobalState directly
    // rather than through a collected State.
    BadgedBox(
        badge = {
            val isFilterApplied = moduleViewModel.filterConfigHelper.isFilterApplied(
                classificationId = GlobalState.currentClassificationId
            )
            if (isFilterApplied) {
                // The negative x and positive y offsets move the dot toward the icon's upper end
                // corner.
                Badge(
                    modifier = Modifier
                        .size(9.dp)
                        .offset(x = (-4).dp, y = 6.dp),
                    backgroundColor = ModusTheme.colors.primary,
                    content = {}
                )
            }
        },
        modifier = Modifier.size(30.dp)
    ) {
        // contentDescription is null, so accessibility services get no label for this icon.
        Icon(
            imageVector = Icons.Outlined.MoreVert,
            contentDescription = null
        )
    }
}

/**
 * Adds up to two chips to a lazy row. The queries chip is added only when the module supports
 * queries, and the sort chip only on tabs before the map tab. The chips raise their events
 * straight on the view model.
 */
private fun LazyListScope.allFilterBarLazyRow(
    selectedTabIndex: Int,
    moduleUiState: State<ModuleViewState>,
    selectedQueryUiState: State<QueryState>,
    moduleViewModel: ModuleViewModel,
    sortOptions: SnapshotStateMap<String, List<SortOptionsListState>>
) {
        if (moduleUiState.value.isQueriesSupported){
            // Each item call adds one lazy entry, so the row holds zero, one or two chips.
            item {
                QueriesChip(
                    selectedQueryUiState = selectedQueryUiState.value,
                    onClickEvent = moduleViewModel::raiseEvent
                )
            }
        }
        // The sort chip is shown only on the tabs before the map tab.
        if (selectedTabIndex < ModuleViewScreens.MAP.ordinal) {

            // The tab index is compared with the MAP enum ordinal, so the tab order must match
            // ModuleViewScreens' declaration order.
            item {
                    // A null classification id is replaced by an empty-string key. orEmpty turns a
                    // missing map entry into an empty list, so the chip then gets no selected
                    // options.
                    val classificationId = GlobalState.currentClassificationId ?: ""
                    SortByChip(
                        selectedSortOptions = sortOptions[classificationId].orEmpty().filter { it.isSelected },
                        onClickEvent = moduleViewModel::raiseEvent
                    )

            }
        }

    }
