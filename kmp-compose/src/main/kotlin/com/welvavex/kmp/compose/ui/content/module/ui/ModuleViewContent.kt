/*
 * Composables and helpers that draw the module screen and turn user actions into ModuleViewEvents.
 * State comes in from ModuleViewState, DocumentsState, TopAppBarState and SyncProgressState, and
 * from view model flows collected with collectAsState. Actions go back through onEvent or the view
 * model's raiseEvent, so the view model changes state and recomposition redraws the screen. The
 * shown tab is picked by comparing selectedTabIndex with ModuleViewScreens ordinals, so checks
 * such as "< MAP" and "<= MAP" depend on the order of that enum's constants. The notice flags are
 * MutableState objects owned by the caller: the screen sets them to true, and the notices here set
 * them back to false.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.ScaffoldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.GlobalState
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsUploadFAB
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import com.welvavex.kmp.compose.ui.screens.SettingsScreen
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.navigation.Navigator

/**
 * The module screen's bottom bar: the tabs of [BottomBarView]; a tab press raises
 * [ModuleViewEvents.TabSelected] with the tab's index.
 */
@Composable
internal fun ModuleBottomBar(
    appName: String,
    uiState: ModuleViewState,
    isCompactScreen: Boolean,
    onEvent: (ModuleViewEvents) -> Unit,
) {
    // The selected index is read from uiState and never held locally, so a press changes the
    // highlighted tab only after the view model handles TabSelected and emits a new
    // selectedTabIndex.
    BottomBarView(
        appName = appName,
        selectedItemIndex = uiState.selectedTabIndex,
        isCompactScreen = isCompactScreen,
        isDocumentsSupported = uiState.isDocumentsSupported,
        onTabSelected = { onEvent(ModuleViewEvents.TabSelected(it)) },
    )
}

/**
 * The add button of the module screen: on the documents tab the upload menu (when the folder takes
 * uploads), on the list tabs the button that opens the activity types to start.
 */
@Composable
internal fun ModuleFloatingActionButton(
    uiState: ModuleViewState,
    documentsUiState: DocumentsState,
    onEvent: (ModuleViewEvents) -> Unit,
    onNavigate: (String) -> Unit,
    onNavigateForResult: (String) -> Unit,
) {
    // The documents check comes first and the branches are an if/else-if chain, so on the
    // documents tab with canUpload false no button shows at all, not even the add button.
    if (uiState.selectedTabIndex == ModuleViewScreens.DOCUMENTS.ordinal) {
        if (documentsUiState.canUpload) {
            DocumentsUploadFAB(
                showProjectDocumentOption = false,
                onClick = { action -> onEvent(ModuleViewEvents.DocumentUploadAction(action)) },
            )
        }
    } else if (uiState.selectedTabIndex < ModuleViewScreens.MAP.ordinal && uiState.activityTypesToStart.isNotEmpty()) {
        // Reached only for tabs whose ordinal is below MAP's, and only when at least one activity
        // type can be started. With an empty activityTypesToStart list, no button shows.
        ModusFloatingActionIconButton(
            Icons.Filled.Add,
            modifier = Modifier.kmpTestTag("domainItemCreateButton"),
            onClick = { onEvent(ModuleViewEvents.FabClickEvent) },
        )
    }
}

/**
 * The body of the module screen under its top bar: the list and map (side by side on a wide
 * screen, one per tab on a phone), the project documents or the settings, by the selected tab, and
 * the notices the screen raises (barcode scanner missing, connection needed, sync running).
 */
@Composable
internal fun AppContent(
    paddingValues: PaddingValues,
    moduleViewModel: ModuleViewModel,
    uiState: ModuleViewState,
    topAppBarUiState: TopAppBarState,
    documentsUiState: DocumentsState,
    syncProgressViewState: SyncProgressState,
    mapViewModel: MapViewModel,
    scope: CoroutineScope,
    scaffoldState: ScaffoldState,
    snackbarDelegate: SnackbarDelegate,
    initialRoute: String?,
    isCompactScreen: Boolean,
    bottomBarNavigator: Navigator,
    bottomSheetNavigator: Navigator,
    assetItemListViewNavigator: Navigator,
    domainItemLazyGridState: LazyGridState,
    showBarcodeNotAvailableDialog: MutableState<Boolean>,
    filterNeedsConnectionDialog: MutableState<Boolean>,
    syncAlreadyInProgressDialog: MutableState<Boolean>,
    actionNeedsConnectionDialog: MutableState<Boolean>,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    onLogout: () -> Unit,
) {
    // Each collectAsState subscribes to its flow while this composable is in the composition, and
    // every emission recomposes the parts of the body that read that value.
    val listState by moduleViewModel.listUiState.collectAsState()
    val assetListState by moduleViewModel.assetListUiState.collectAsState()
    val savedQueryAssetListState by moduleViewModel.savedQueryAssetListUiState.collectAsState()
    val showActionButtons by mapViewModel.canCreateDomainItemFromGIS.collectAsState()
    // Keyed on moduleViewModel, so children get the same lambda instance on each recomposition and
    // are not recomposed just because a callback was re-created. A new view model instance builds
    // a new lambda.
    val raiseEvent: (ModuleViewEvents) -> Unit = remember(moduleViewModel) { { moduleViewModel.raiseEvent(it) } }
    val onDomainItemSelected = remember(moduleViewModel) {
        { item: com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem ->
            moduleViewModel.raiseEvent(ModuleViewEvents.DomainItemListSelectEvent(item.domainItemId))
        }
    }
    val onViewOnMap = remember(moduleViewModel) {
        { itemId: Long -> moduleViewModel.raiseEvent(ModuleViewEvents.ViewOnMapEvent(itemId, null, null)) }
    }
    val onView3dModels = remember(moduleViewModel) { { moduleViewModel.raiseEvent(ModuleViewEvents.View3dModelsEvent()) } }
    // With no tab selected in the top bar, the screen acts as if the activities tab were selected.
    // This default also decides whether the filter bar shows.
    val selectedTopBarId = topAppBarUiState.selectedTab ?: TobBarTab.ACTIVITIES.id
    // The tab is a bare ordinal, compared against ModuleViewScreens constants below.
    val tab = uiState.selectedTabIndex
    // The map's legend shows in the split pane beside the map, in place of the list; any other sheet in the module's sheet.
    val showBottomSheet: (BottomSheetContent) -> Unit = remember(moduleViewModel) {
        { moduleViewModel.raiseEvent(if (it is BottomSheetContent.MapLegendBottomSheetContent) ModuleViewEvents.SetModuleSplitContent(ModuleSplitContent.MapLegend) else ModuleViewEvents.ShowBottomSheet(it)) }
    }

    // The scaffold's paddingValues are applied once here, so the top bar, filter bar and tab
    // content all sit inside the scaffold's bars.
    Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        // The map legend's bar replaces every tab's top bar. Otherwise, when the legend is not
        // open, documents gets its own bar, settings gets none, and every other tab gets the
        // general bar. The sync flag passed in that call works like this: with
        // selectedActivityTypeId null, itemCount becomes 0 and 0 < 10 is true, and the null id is
        // not "ALL_ACTIVITY_TYPES", so the flag is true. With itemCount 12, the flag is false.
        if (uiState.moduleSplitContent == ModuleSplitContent.MapLegend) MapLegendTopBar { raiseEvent(ModuleViewEvents.CloseModuleSplitContent) } else when (tab) {
            ModuleViewScreens.DOCUMENTS.ordinal -> DocumentsTopBar(documentsUiState, raiseEvent)
            // Unit draws nothing, so the settings tab has no top bar.
            ModuleViewScreens.SETTINGS.ordinal -> Unit
            else -> GeneralModuleViewTopBar(
                topAppBarUiState = topAppBarUiState,
                isBottomBarMapTabSelected = tab == ModuleViewScreens.MAP.ordinal,
                optionMenuItemList = getOptionMenuItem(
                    uiState.parentAppId, uiState.projectName, uiState.showAppSwitcher, tab,
                    uiState.supportsOnDemandLoading, uiState.enableConfigSync, uiState.enableFieldValidationSync,
                    // Sync activities: for one activity type with fewer than 10 records (as ModuleView's option menu sheet).
                    (uiState.selectedActivityTypeId?.itemCount ?: 0) < 10 &&
                        uiState.selectedActivityTypeId?.classificationId != "ALL_ACTIVITY_TYPES",
                    uiState.enableSmartFormsConfigSync,
                ),
                identifyQueryResult = { moduleViewModel.identifyFeaturesHelper.identifyQueryResults ?: emptyMap() },
                raiseEvent = raiseEvent,
                getDrillDownNavTitleCount = { moduleViewModel.identifyFeaturesHelper.drillDownNavTitles.value.size },
            )
        }
        // The filter bar of the record list, on the list tabs while the activities list shows.
        if (tab <= ModuleViewScreens.MAP.ordinal && selectedTopBarId == TobBarTab.ACTIVITIES.id &&
            uiState.moduleSplitContent == ModuleSplitContent.ActivityView
        ) {
            // Shown on tabs up to and including MAP (unlike the add button, which stops below
            // MAP), only with the activities top bar tab selected, and only when the split content
            // is the activity view rather than the legend.
            ModuleFilterBar(moduleViewModel, uiState.isQueriesSupported, raiseEvent)
        }
        // Tabs not matched here fall to the else branch, the plain activity list.
        when (tab) {
            // Gets the same list states, callbacks and LazyGridState as the else branch's list
            // view, so both read and write one scroll position held by the caller.
            ModuleViewScreens.SPLIT_VIEW.ordinal -> ModuleSplitView.SplitViewComposable(
                moduleViewModel = moduleViewModel,
                moduleUiState = uiState,
                state = listState,
                assetItemListViewState = assetListState,
                savedQueryAssetListUiState = savedQueryAssetListState,
                identifyFeaturesHelper = moduleViewModel.identifyFeaturesHelper,
                onDomainItemSelected = onDomainItemSelected,
                onViewOnMap = onViewOnMap,
                onView3dModels = onView3dModels,
                domainItemId = null,
                mapViewModel = mapViewModel,
                mapViewEnabled = mapEnabled(uiState, moduleViewModel),
                showBottomSheet = showBottomSheet,
                domainItemLazyGridState = domainItemLazyGridState,
                onNavigateForResult = onNavigateForResult,
                onNavigate = onNavigate,
                onRaiseEvents = raiseEvent,
                getQuickActionConfig = { moduleViewModel.getQuickActionConfig(it) },
                showActionButtons = showActionButtons,
                selectedTopBarId = selectedTopBarId,
                assetItemListViewNavigator = assetItemListViewNavigator,
            )

            // On the map tab only the map is drawn, filling the row, with the same enabled check
            // and sheet handler as the split view's map.
            ModuleViewScreens.MAP.ordinal -> Row(modifier = Modifier.fillMaxSize()) {
                // ShowMapView is reached through ModuleSplitView's scope, so with() is needed to
                // call it here.
                with(ModuleSplitView) {
                    ShowMapView(
                        domainItemId = null,
                        mapViewModel = mapViewModel,
                        enabled = mapEnabled(uiState, moduleViewModel),
                        showBottomSheet = showBottomSheet,
                        onNavigateForResult = onNavigateForResult,
                        onNavigate = onNavigate,
                    )
                }
            }

            // Each document action becomes an event: opening a folder sends only its id, while
            // opening a file or its menu sends the file item itself.
            ModuleViewScreens.DOCUMENTS.ordinal -> DocumentsView.Content(
                state = documentsUiState,
                onFolderOpened = { moduleViewModel.raiseEvent(ModuleViewEvents.OpenFolder(it.id)) },
                onFileSelected = { moduleViewModel.raiseEvent(ModuleViewEvents.OpenFile(it)) },
                onFileOptionsSelected = { moduleViewModel.raiseEvent(ModuleViewEvents.FileOptionsMenuClicked(it)) },
            )

            // Settings draws no top bar or filter bar; its navigation goes straight to the
            // caller's onNavigate.
            ModuleViewScreens.SETTINGS.ordinal -> SettingsScreen.Content(
                onLogout = onLogout,
                // The settings' switch button goes back to the app chooser.
                onSwitch = { onNavigate("/app-chooser") },
                onNavigate = onNavigate,
            )

            else -> ActivityView.ActivityViewComposable(
                moduleViewModel = moduleViewModel,
                state = listState,
                assetItemListViewState = assetListState,
                savedQueryAssetListUiState = savedQueryAssetListState,
                isGisQueriesSupported = uiState.isGisQueriesSupported,
                identifyFeaturesHelper = moduleViewModel.identifyFeaturesHelper,
                onDomainItemSelected = onDomainItemSelected,
                onViewOnMap = onViewOnMap,
                onView3dModels = onView3dModels,
                domainItemLazyGridState = domainItemLazyGridState,
                onNavigateForResult = onNavigateForResult,
                onNavigate = onNavigate,
                onRaiseEvents = raiseEvent,
                getQuickActionConfig = { moduleViewModel.getQuickActionConfig(it) },
                showActionButtons = showActionButtons,
                selectedTopBarId = selectedTopBarId,
                assetItemListViewNavigator = assetItemListViewNavigator,
            )
        }
    }

    // Each notice reads its own flag, so several can be shown at once, and closing one clears only
    // its own flag.
    ModuleNotice(showBarcodeNotAvailableDialog, SharedRes.strings.barcode_unavailable_description.text())
    ModuleNotice(filterNeedsConnectionDialog, SharedRes.strings.filter_need_connection.text())
    ModuleNotice(actionNeedsConnectionDialog, SharedRes.strings.action_need_connection.text())
    ModuleNotice(syncAlreadyInProgressDialog, SharedRes.strings.project_sync_in_progress.text())
    // The sync's progress; its Cancel stops the sync.
    if (syncProgressViewState.showProgressDialog) {
        // Shown while showProgressDialog is true. Cancel raises SyncCancelled, and the dialog goes
        // away only when the view model clears that flag.
        com.welvavex.kmp.compose.ui.content.ShowProgressDialog(syncProgressViewState.message, { raiseEvent(ModuleViewEvents.SyncCancelled) }, syncProgressViewState.percentComplete)
    }
    // The view model's messages (ModuleView posts them to the scaffold's snackbar host), over the content.
    if (uiState.showPrompt) {
        // The full-size Box lets the snackbar sit at the top centre over the content rather than
        // at the scaffold's default place.
        androidx.compose.foundation.layout.Box(Modifier.fillMaxSize()) {
            // On dismiss, showPrompt is cleared in the view model first, so the box leaves the
            // composition. The host's current snackbar is then dismissed if one is showing; if
            // currentSnackbarData is null, nothing more happens.
            com.welvavex.kmp.compose.ui.common.CustomSnackbar(uiState.snackBarType, scaffoldState.snackbarHostState, Modifier.align(Alignment.TopCenter)) {
                raiseEvent(ModuleViewEvents.ShowPrompt(false))
                scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            }
        }
    }
}

/**
 * The record list's filter bar: the icon of all filters (saved query, sort, the form's fields), the
 * selected saved query (where the back end has saved queries) and the chosen sort.
 */
@Composable
private fun ModuleFilterBar(moduleViewModel: ModuleViewModel, isQueriesSupported: Boolean, raiseEvent: (ModuleViewEvents) -> Unit) {
    // The chip label below follows this flow, so a new selected query or count redraws the bar.
    val selectedQuery by moduleViewModel.selectedQueryUiState.collectAsState()
    // The key into the sort options map: the globally current classification, else the all-types
    // item's classification, else an empty key when both are null.
    val classificationId = (GlobalState.currentClassificationId ?: ModuleViewModel.ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId).orEmpty()
    Row(
        modifier = Modifier.fillMaxWidth().height(48.dp).padding(vertical = 8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A single entry point for all filters; the view model decides what opens.
        IconButton(modifier = Modifier.kmpTestTag("AllFilterIcon"), onClick = { raiseEvent(ModuleViewEvents.AllFiltersIconEvent) }) {
            Icon(Icons.Filled.FilterList, contentDescription = "All Filters", tint = ModusTheme.colors.onSurface)
        }
        // Without query support there is no chip. The label puts the count first, so count 12 and
        // title "Open" show "(12) Open".
        if (isQueriesSupported) {
            AssistChip(
                modifier = Modifier.padding(horizontal = 2.dp),
                onClick = { raiseEvent(ModuleViewEvents.QueryChipClickEvent) },
                label = { Text("(${selectedQuery.count}) ${selectedQuery.title}") },
            )
        }
        // The sort chip shows only when the map has an entry for this classification and at least
        // one option in it is selected. Only the selected options are passed on, so one selected
        // option out of five gives a one-item list.
        moduleViewModel.sortOptionsMapUiState[classificationId]?.filter { it.isSelected }?.takeIf { it.isNotEmpty() }?.let {
            SortByChip(it, raiseEvent)
        }
    }
}

/** A notice with an OK button, shown while [show] is true; OK or a tap outside closes it. */
@Composable
private fun ModuleNotice(show: MutableState<Boolean>, message: String) {
    // The caller owns the flag. Both the OK button and a tap outside only set it to false, and the
    // next recomposition removes the dialog.
    if (show.value) {
        AlertDialog(
            onDismissRequest = { show.value = false },
            confirmButton = {
                TextButton(onClick = { show.value = false }) { Text(SharedRes.strings.ok.text()) }
            },
            text = { Text(message) },
        )
    }
}

/**
 * The confirmation of "clear work activities": the confirming button clears them ([onClear]); any
 * other button closes the dialog ([onDismiss]).
 */
@Composable
internal fun ClearingDialogView(
    dialogState: DialogState,
    onClear: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The choice is made from the dialog state returned in the callback, which carries the action
    // the user performed, not from the dialogState passed in.
    DialogComposable(
        originalDialogState = dialogState,
        onActionClicked = { lastDialogState ->
            when (lastDialogState.performedAction) {
                // POSITIVE, CONFIRM and OK all count as confirming; any other performed action
                // closes without clearing.
                DialogAction.POSITIVE, DialogAction.CONFIRM, DialogAction.OK -> onClear()
                else -> onDismiss()
            }
        },
    )
}

/** Hides the scaffold's sheet, then runs [onClose]. */
internal suspend fun closeSheetCoroutine(
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    onClose: () -> Unit,
) {
    // hide() suspends until the sheet is hidden. If the coroutine is cancelled during the hide,
    // the exception propagates and onClose is not run.
    bottomSheetScaffoldState.bottomSheetState.hide()
    onClose()
}

/**
 * Shows on the map what the list asked for ([ModuleViewEvents.ViewOnMapEvent]): a record (its
 * internal id) is highlighted, a GIS feature is highlighted and the map takes the requested mode.
 */
internal suspend fun MapViewModel.onViewOnMap(event: Pair<MapMode, Any>) {
    // The pair is the requested map mode and the target to highlight.
    val (mapMode, target) = event
    // The mode is switched before highlighting, so the highlight is applied in the new mode.
    updateMapMode(mapMode)
    // Only Long and FeatureItem targets are handled. Any other type changes the mode but
    // highlights nothing.
    when (target) {
        is Long -> {
            // The id is stored first, then the record is highlighted on the map.
            setHighlightDomainItemId(target)
            highlightDomainItem(target)
        }
        is FeatureItem -> onHighlightFeatureOnMap(target)
    }
}
