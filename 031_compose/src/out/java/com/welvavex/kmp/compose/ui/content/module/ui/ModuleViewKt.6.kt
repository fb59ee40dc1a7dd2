/*
 * Builds the module screen: a full-size column holding the tab content, which collapses away while
 * the settings tab is selected, above a Material 3 scaffold. The scaffold's bottom bar,
 * end-positioned floating action button and body are each delegated to separate composables. After
 * that column the same function emits the bottom sheet. The sheet is fed the module, documents and
 * map state plus the sort, filter and query options for the current classification. Map and module
 * events raised inside the sheet come back through listener lambdas that forward them to the
 * matching view model.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.ScaffoldState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Scaffold
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.data.GlobalState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.navigation.Navigator

/**
 * Takes the screen's dependencies as parameters and mostly passes them straight through to the
 * child composables below, so adding a dependency to a child means threading it through this
 * signature as well.
 */
@Composable
private fun moduleViewContent(
    moduleViewState: State<ModuleViewState>,
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    sheetScaffoldState: BottomSheetScaffoldState,
    sheetScope: CoroutineScope,
    sheetPeekHeight: MutableState<Float>,
    bottomSheetNavigator: Navigator,
    bottomBarNavigator: Navigator,
    appName: String,
    onNavigate: (String) -> Unit,
    onNavigateForResult: (String, (Any?) -> Unit) -> Unit,
    isCompactScreen: Boolean,
    moduleViewScope: CoroutineScope,
    documentsUiStateDelegate: State<DocumentsState>,
    scaffoldState: ScaffoldState,
    snackBarDelegate: SnackbarDelegate,
    initialRoute: String,
    topAppBarUiStateDelegate: State<TopAppBarUiState>,
    domainItemLazyGridState: LazyGridState,
    assetItemListViewNavigator: Navigator,
    windowSizeClass: WindowSizeClass,
    onLogout: () -> Unit,
    syncProgressViewStateDelegate: State<SyncProgressViewState>,
    recordDialogState: MutableState<Boolean>,
    filterNeedsConnectionDialogState: State<Boolean>,
    sortByDistanceUnavailableDialogState: State<Boolean>,
    syncAlreadyInProgressDialogState: State<Boolean>,
    actionNeedsConnectionDialogState: State<Boolean>,
    paddingValues: PaddingValues,
) {
    // Fills the whole available space; the Box below gives the scaffold its own layout slot under
    // the animated tab content.
    Column(modifier = Modifier.fillMaxSize()) {

        // Tab content is hidden while the settings tab is selected
        AnimatedVisibility(
            visible = moduleViewState.value.selectedTabIndex != ModuleViewScreens.SETTINGS.ordinal,
            enter = expandVertically(),
            exit = shrinkVertically(),
        ) {
            // Composed only while visible: selecting the settings tab shrinks this block
            // vertically, and it leaves the composition once the exit animation ends.
            moduleViewTabContent(moduleViewModel, bottomBarNavigator, mapViewModel, moduleViewState)
        }

        Box {
            // The bottom bar and the floating action button both read moduleViewState, so a change
            // of selection recomposes them; FabPosition.End places the button at the trailing
            // edge.
            Scaffold(bottomBar = {
                moduleViewBottomBar(moduleViewModel, appName, isCompactScreen, moduleViewState)
            }, floatingActionButton = {
                moduleViewFab(
                    moduleViewModel,
                    moduleViewScope,
                    onNavigateForResult,
                    onNavigate,
                    moduleViewState,
                    documentsUiStateDelegate,
                )
            }, floatingActionButtonPosition = FabPosition.End) {


                // The trailing it is the scaffold's inner padding, which reserves room for the
                // bottom bar so the body is not drawn underneath it. The dialog flags and sync
                // progress state are also handed to the body and handled there.
                moduleViewScaffoldBody(
                    moduleViewModel,
                    moduleViewScope,
                    scaffoldState,
                    snackBarDelegate,
                    bottomBarNavigator,
                    initialRoute,
                    isCompactScreen,
                    topAppBarUiStateDelegate,
                    moduleViewState,
                    documentsUiStateDelegate,
                    mapViewModel,
                    bottomSheetNavigator,
                    domainItemLazyGridState,
                    onNavigateForResult,
                    assetItemListViewNavigator,
                    onNavigate,
                    windowSizeClass,
                    onLogout,
                    syncProgressViewStateDelegate,
                    recordDialogState,
                    filterNeedsConnectionDialogState,
                    sortByDistanceUnavailableDialogState,
                    syncAlreadyInProgressDialogState,
                    actionNeedsConnectionDialogState,
                    it,
                )
            }
        }

    }


    // Queries and filter options are collected from the view model's flows here. The default sort,
    // sort and default filter maps are read straight off the view model as they are.
    val queriesUiState = moduleViewModel.queriesUiState.collectAsState()
    val defaultSortOptionsMapUiState = moduleViewModel.defaultSortOptionsMapUiState
    val sortOptionsMapUiState = moduleViewModel.sortOptionsMapUiState
    val defaultFilterOptionsMapUiState = moduleViewModel.defaultFilterOptionsMapUiState
    val filterOptionsMapUiState = moduleViewModel.filterOptionsMapUiState.collectAsState()
    // Keying remember on the view model keeps the same lambda instance across recompositions, so
    // ScreenBottomSheet does not receive a new handler each time. A different mapViewModel gets a
    // fresh listener bound to it.
    val mapEventListener = remember(mapViewModel) { { event: MapEvent -> moduleViewMapEvent(mapViewModel, event) } }
    // Same pattern for module events: the listener is rebuilt only when moduleViewModel changes,
    // and it forwards each event to moduleViewModuleEvent.
    val moduleViewEventListener = remember(moduleViewModel) { { event: ModuleViewEvents -> moduleViewModuleEvent(moduleViewModel, event) } }

    // Each option lookup uses GlobalState.currentClassificationId as read during this composition.
    // For example, with id 7 current, the sheet gets sortOptionsMapUiState[7] and
    // filterOptionsMapUiState.value[7]. The sheet uses its own scaffold state and scope, separate
    // from scaffoldState given to the body.
    ScreenBottomSheet(modulerViewState = moduleViewState.value,
        documentsState = documentsUiStateDelegate.value,
        baseMaps = mapViewModel.baseMapListState.value,
        queryFields = queriesUiState.value.queryStateList,
        defaultSortOptions = defaultSortOptionsMapUiState[GlobalState.currentClassificationId],
        sortOptions = sortOptionsMapUiState[GlobalState.currentClassificationId],
        defaultFilterOptions = defaultFilterOptionsMapUiState[GlobalState.currentClassificationId],
        filterOptions = filterOptionsMapUiState.value[GlobalState.currentClassificationId],
        mapViewModel = mapViewModel,
        moduleViewModel = moduleViewModel,
        scaffoldState = sheetScaffoldState,
        scope = sheetScope,
        sheetPeekHeight = sheetPeekHeight,
        navigator = bottomSheetNavigator,
        onNavigate = onNavigate,
        onNavigateForResult = onNavigateForResult,
        mapViewEventHandler = mapEventListener,
        moduleViewEventHandler = moduleViewEventListener)


}
