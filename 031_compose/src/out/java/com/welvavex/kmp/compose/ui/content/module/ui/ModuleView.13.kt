/*
 * Builds the module screen's animated content and supplies small helpers around it.
 * moduleViewAnimatedContent collects the view model's top bar and documents flows, plus the
 * navigator's current route, as Compose state. It runs one-time setup and then passes everything
 * to moduleViewSurfaceContent inside an elevated Surface. The event helpers forward map and module
 * events to their view models, and the clear-work-activities dialog turns a confirm into an event
 * and any other action into a dismissal. The read and write helpers only unwrap or set a State
 * value.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.dp
import com.welvavex.data.QueryResultState
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryListState
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey
import kotlinx.coroutines.flow.map
import moe.tlaster.precompose.navigation.Navigator

@Composable
private fun AnimatedVisibilityScope.moduleViewAnimatedContent(
    moduleViewModel: ModuleViewModel,
    navigator: Navigator,
    mapViewModel: MapViewModel,
    state: State<ModuleViewState>
) {
    // collectAsState subscribes only while this composable is in composition, so every new value
    // emitted by the view model's flow recomposes whatever reads these states.
    val topAppBarUiState = moduleViewModel.topAppBarUiState.collectAsState()
    val documentsUiState = moduleViewModel.documentsUiState.collectAsState()
    // Until the navigator reports an entry, the split view route is assumed
    val currentRoute = navigator.currentEntry
        .map { it?.route?.route }
        .collectAsState(initial = "/module-split-view/{domainItemId}?")

    // Because the key is Unit, this block runs once when the content enters composition and is not
    // rerun on recomposition. onCreate is called before the map observers are registered, and
    // later orientation changes write straight into isPortraitOrientation.
    LaunchedEffect(Unit) {
        moduleViewModel.onCreate()
        mapViewModel.addObservers(
            orientationChangedObserver = { moduleViewModel.isPortraitOrientation = it },
            filterUpdateListener = moduleViewModel::onFilterApplied
        )
    }

    Surface(
        shadowElevation = 4.dp,
    ) {
        moduleViewSurfaceContent(
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            state = state,
            topAppBarUiState = topAppBarUiState,
            documentsUiState = documentsUiState,
            currentRoute = currentRoute,
        )
    }
}

private fun handleMapEvent(
    mapViewModel: MapViewModel,
    event: MapEvent
) {
    mapViewModel.onMapEvent(event)
}

private fun handleModuleViewEvent(
    moduleViewModel: ModuleViewModel,
    event: ModuleViewEvents
) {
    moduleViewModel.raiseEvent(event)
}

private fun readQueriesUiState(
    queriesUiStateState: State<QueryListState>
): QueryListState = queriesUiStateState.value

private fun readEditableFilterOptions(
    editableFilterOptionsUiState: State<Map<String, List<FilterOption>>>
): Map<String, List<FilterOption>> = editableFilterOptionsUiState.value

private fun handleDialogAction(
    moduleViewModel: ModuleViewModel,
    result: DialogState
) {
    // Only CONFIRM raises the clear event; every other performed action dismisses the dialog
    // instead.
    when (result.performedAction) {
        DialogAction.CONFIRM -> {
            // The ids come from extraArgs through a safe cast, so a null map, a missing key or a
            // value that is not a List gives null instead of throwing; element types are not
            // checked by the cast.
            moduleViewModel.raiseEvent(
                ModuleViewEvents.OnClearWorkActivitiesEvent(
                    clearQueryIds = result.extraArgs?.get(ExtraArgKey.CLEAR_QUERY_IDS) as? List<Long?>
                )
            )
        }

        else -> moduleViewModel.dismissClearWorkActivitiesDialog()
    }
}

@Composable
private fun clearWorkActivitiesDialogContent(
    clearWorkActivitiesDialogState: DialogState,
    moduleViewModel: ModuleViewModel,
) {
    DialogComposable(
        dialogState = clearWorkActivitiesDialogState,
        onAction = { dialogState ->
            handleDialogAction(moduleViewModel, dialogState)
        }
    )
}

/**
 * This runs as the body of a DisposableEffect: it sets the active flag to true when the effect
 * starts and resets it to false in onDispose. The flag therefore follows the screen leaving
 * composition or the effect's key changing.
 */
private fun DisposableEffectScope.activeScreenEffect(
    moduleViewModel: ModuleViewModel
): DisposableEffectResult {
    moduleViewModel.setActiveScreen(true)
    return onDispose {
        moduleViewModel.setActiveScreen(false)
    }
}

/**
 * Reading value during composition subscribes the calling composable, so it recomposes when this
 * state changes, the same as reading the value inline.
 */
fun readModuleViewState(state: State<ModuleViewState>): ModuleViewState = state.value

fun readTopAppBarState(topAppBarUiState: State<TopAppBarState>): TopAppBarState = topAppBarUiState.value

private fun readSyncProgressState(syncProgressState: State<SyncProgressState>): SyncProgressState =
    syncProgressState.value

private fun readShowBarcodeNotAvailableDialog(
    showBarcodeNotAvailableDialog: MutableState<Boolean>
): Boolean = showBarcodeNotAvailableDialog.value

/**
 * Writing to a MutableState schedules recomposition of every composable that read it, which is how
 * the barcode dialog is shown or hidden.
 */
fun writeShowBarcodeNotAvailableDialog(
    showBarcodeNotAvailableDialog: MutableState<Boolean>,
    value: Boolean
) {
    showBarcodeNotAvailableDialog.value = value
}

private fun readFilterNeedsConnectionDialog(filterNeedsConnectionDialog: State<Boolean>): Boolean =
    filterNeedsConnectionDialog.value

private fun readSortByDistanceUnavailableDialog(sortByDistanceUnavailableDialog: State<Boolean>): Boolean =
    sortByDistanceUnavailableDialog.value

private fun readActionNeedsConnectionDialog(actionNeedsConnectionDialog: State<Boolean>): Boolean =
    actionNeedsConnectionDialog.value

private fun readSyncAlreadyInProgressDialog(syncAlreadyInProgressDialog: State<Boolean>): Boolean =
    syncAlreadyInProgressDialog.value

private fun readDocumentsUiState(documentsUiState: State<DocumentsState>): DocumentsState =
    documentsUiState.value

fun readAssetListUiState(assetListUiState: State<AssetItemListViewState>): AssetItemListViewState =
    assetListUiState.value

fun readFeatureItemsByLayerName(
    featureItemsByLayerName: State<Map<String, QueryResultState>>
): Map<String, QueryResultState> = featureItemsByLayerName.value
