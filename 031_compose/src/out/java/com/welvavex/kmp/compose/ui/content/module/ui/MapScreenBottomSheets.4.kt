/*
 * Chooses and drives the map screen's bottom sheet from view-model state. MapScreenBottomSheets
 * derives a SheetStyle from the view model's flows and its own parameters, picks the matching
 * sheet content, and runs two debounced collectors that hide, expand or partially expand the
 * shared sheet state when the view model signals it. OfflineMapAreasBottomSheetContent, one of
 * those contents, filters offline areas by the selected web map in a nested scaffold that uses the
 * same scaffold state. It also shows a delete-cache confirmation dialog, opened and closed by
 * view-model events and by the user.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.screenWidthDp
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

@OptIn(FlowPreview::class, ExperimentalMaterial3Api::class)
@Composable
fun MapScreenBottomSheets(
    modifier: Modifier = Modifier,
    showPoiCategorySelector: Boolean,
    isUserSignedIntoMaps: Boolean,
    selectedWebMap: String?,
    mapViewModel: MapViewModel,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
) {
    // Each collectAsState value is a snapshot State, so reading it inside a derivedStateOf lets
    // that derivation track it.
    val shouldPeekPoiSession by mapViewModel.shouldPeekPoiSession.collectAsState()
    val selectedPoiSheetMode by mapViewModel.selectedPoiSheetMode.collectAsState()
    val currentIsUserSignedIntoMaps by rememberUpdatedState(isUserSignedIntoMaps)
    val currentShowPoiCategorySelector by rememberUpdatedState(showPoiCategorySelector)
    val mapUiState by mapViewModel.uiState.collectAsState()
    // True only when the user is not signed in and the view model's web map list is empty; for
    // example, signed out with no web maps gives true, and signed in gives false.
    val shouldShowSignInLayout by remember {
        derivedStateOf {
            !currentIsUserSignedIntoMaps && mapViewModel.webMapList.isEmpty()
        }
    }

    // The derived style is recomputed only when a snapshot State read inside it changes.
    // Parameters are read through rememberUpdatedState so the keyless remember sees their latest values.
    val currentSheetStyle = remember {
        derivedStateOf {
            calculateSheetStyle(
                currentShowPoiCategorySelector,
                shouldShowSignInLayout,
                shouldPeekPoiSession,
                selectedPoiSheetMode,
                mapUiState.isAnyOfflineMapAreaSelected(),
            )
        }
    }
    // Starts true so the search content is drawn at first; rememberSaveable keeps the flag across
    // activity recreation. The two collectors below clear and set it.
    var showSearchResultBottomSheet by rememberSaveable { mutableStateOf(true) }

    // Keyed only on the view model, so it restarts only when the view model changes. debounce(300)
    // keeps just the last of signals that arrive less than 300 ms apart, and collectLatest cancels
    // an unfinished hide when a newer signal arrives.
    LaunchedEffect(mapViewModel) {
        mapViewModel.shouldHideBottomSheet.debounce(300).collectLatest {
            // Reads the derived style when the signal arrives, not when the effect started, so
            // only a sheet showing search results is hidden; other styles ignore the signal.
            if (currentSheetStyle.value == SheetStyle.SearchResultLayoutStyle) {
                bottomSheetScaffoldState.bottomSheetState.hide()
                showSearchResultBottomSheet = false
            }
        }
    }

    // currentSheetStyle is the same remembered State object on every recomposition, so this key
    // does not restart the effect when the style changes.
    LaunchedEffect(mapViewModel, currentSheetStyle) {
        mapViewModel.shouldShowBottomSheet.debounce(300).collectLatest {
            // The style is read through .value at emission time, so the branch follows the latest
            // derived style.
            currentSheetStyle.value.let { newSheetStyle ->
                if (newSheetStyle == SheetStyle.SearchResultLayoutStyle) {
                    // For now during transition from any sheet to search sheet,
                    // always hide and set showSearchResultBottomSheet to false,
                    // and if previous hidden for search sheet result, then expand to currently state which is not being observed within this scope
                    // Due to flowCollect scope having variable which are inserted with first creation and are not updated with recomposition
                    bottomSheetScaffoldState.bottomSheetState.hide()
                    showSearchResultBottomSheet = false
                    if (!showSearchResultBottomSheet) {
                        bottomSheetScaffoldState.bottomSheetState.expand()
                        showSearchResultBottomSheet = true
                    }
                } else {
                    // Every non-search style is brought back to its partially expanded peek
                    // height.
                    bottomSheetScaffoldState.bottomSheetState.partialExpand()
                }
            }
        }
    }
    val sheetMaxWidth = try {
        screenWidthDp().dp
    } catch (exception: IllegalArgumentException) {
        // For suppose if the sharedViewModel is not assigned on time on rendering
        BottomSheetDefaults.SheetMaxWidth
    }
    val transparent = Color.Transparent
    // Because the sheet container is transparent, only what the chosen content draws is visible
    // behind the sheet.
    BottomSheetScaffold(
        scaffoldState = bottomSheetScaffoldState,
        modifier = modifier.fillMaxWidth(),
        snackbarHost = { SnackbarHost(hostState = mapViewModel.snackbarHostState) },
        sheetContent = {
            val selectedWebMapFromUser = selectedWebMap ?: ""
            when (currentSheetStyle.value) {
                SheetStyle.SignInLayoutStyle -> {
                    com.welvavex.kmp.compose.ui.content.module.ui.SignInBottomSheetContent(
                        isUserSignedIntoMaps = shouldShowSignInLayout,
                        mapViewModel = mapViewModel,
                    )
                }

                SheetStyle.SelectMapStyle -> {
                    com.welvavex.kmp.compose.ui.content.module.ui.SelectMapBottomSheetContent(
                        modifier = modifier,
                        mapViewModel = mapViewModel,
                    )
                }

                // The drag handle's click in this content is routed to
                // mapViewModel.showBottomSheet(0).
                SheetStyle.OfflineMapAreasStyle -> {
                    com.welvavex.kmp.compose.ui.content.module.ui.OfflineMapAreasBottomSheetContent(
                        mapViewModel = mapViewModel,
                        scaffoldState = bottomSheetScaffoldState,
                        peekHeight = peekHeight,
                        onHideBottomSheet = {
                            mapViewModel.showBottomSheet(0)
                        },
                    )
                }

                SheetStyle.SearchResultLayoutStyle -> {
                    // While the flag is false, the search style draws nothing in the sheet.
                    if (showSearchResultBottomSheet) {
                        com.welvavex.kmp.compose.ui.content.module.ui.SearchAndFilterBottomSheetContent(
                            sharedViewModel = mapViewModel,
                            scaffoldState = bottomSheetScaffoldState,
                            selectedWebMap = selectedWebMapFromUser,
                        )
                    }
                }

                SheetStyle.ServiceFiltersOverLayStyle -> {
                    com.welvavex.kmp.compose.ui.content.module.ui.ServiceFiltersBottomSheetContent(mapViewModel)
                }

                SheetStyle.QuickRouteOverLayStyle -> {
                    com.welvavex.kmp.compose.ui.content.module.ui.QuickRouteBottomSheetContent(
                        modifier = modifier,
                        sharedViewModel = mapViewModel,
                        scaffoldState = bottomSheetScaffoldState,
                    )
                }

                SheetStyle.PoiCategorySelectorStyle -> {
                    com.welvavex.kmp.compose.ui.content.module.ui.PoiCategorySelectorBottomSheetContent(
                        mapViewModel = mapViewModel,
                    )
                }

                SheetStyle.PoiCategoryAdvancedFiltersStyle -> {
                    com.welvavex.kmp.compose.ui.content.module.ui.PoiCategoryAdvancedFiltersBottomSheetContent(
                        sharedViewModel = mapViewModel,
                    )
                }

                SheetStyle.PoiSessionStyle -> {
                    com.welvavex.kmp.compose.ui.content.module.ui.PoiSessionBottomSheetContent(
                        mapViewModel = mapViewModel,
                        scaffoldState = bottomSheetScaffoldState,
                        peekHeight = peekHeight,
                    )
                }

            }
        },
        sheetPeekHeight = peekHeight,
        sheetContainerColor = transparent,
        sheetMaxWidth = sheetMaxWidth,
    )
}

/**
 * Shows the offline map areas that belong to the selected web map, expands the sheet on entry, and
 * owns the delete-cache dialog. uiState must hold a CommonMapUiState, or the cast throws
 * ClassCastException.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun OfflineMapAreasBottomSheetContent(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit,
) {
    // The list State is taken from uiState.value as it is when this composable runs.
    val allOfflineMapAreasList = (mapViewModel.uiState.value as CommonMapUiState).offlineMapAreaListState.collectAsState()
    // Two collections are nested: the outer one follows uiState, and the inner one follows that
    // state's selected-web-map flow. A null selection yields a null id.
    val selectedWebMap = mapViewModel.uiState.collectAsState().value.selectedWebMapUiState.collectAsState().value?.selectedWebMapId;

    // Only the filter calculation is remembered, keyed on the selected web map and the source list
    val offlineMapAreasList: State<List<OfflineMapAreaListItem>?> = derivedStateOf(
        remember(selectedWebMap, allOfflineMapAreasList) {
            {
                // A null or blank id gives an empty list. Otherwise only items whose webMapId
                // equals the id are kept; for example, items with webMapIds A, B, A and id A give
                // two items. The result is null only when the source list's value is null.
                if(selectedWebMap.isNullOrBlank())
                    emptyList<OfflineMapAreaListItem>()
                else
                    allOfflineMapAreasList?.value?.filter {it.webMapId == selectedWebMap}
            }
        }
    )

    // This item is the one removed when the user confirms the delete dialog.
    val selectedOfflineMapArea = mapViewModel.uiState.collectAsState().value.selectedOfflineMapAreaItem

    // Dialog visibility is kept across recreation.
    val showDeleteOfflineMapCacheDialogAlert = rememberSaveable { mutableStateOf(false) }

    // A Unit key runs this once when the content enters composition, so the sheet opens fully when
    // the offline areas content first appears.
    LaunchedEffect(Unit) {
        scaffoldState.bottomSheetState.expand()
    }

    LaunchedEffect(Unit) {
        // Dialog visibility follows the view model's SHOW and HIDE events for as long as this
        // content stays in composition.
        mapViewModel.deleteOfflineMapCacheDialogAlert.collectLatest {
            when (it) {
                SHOW -> showDeleteOfflineMapCacheDialogAlert.value = true
                HIDE -> showDeleteOfflineMapCacheDialogAlert.value = false
            }
        }
    }

    val modifier = Modifier.fillMaxWidth()
    val transparent = Color.Transparent
    val sheetMaxWidth = screenWidthDp().dp

    // This inner scaffold uses the parent's scaffold state, and its body is empty with a
    // transparent container, so only its sheet shows.
    BottomSheetScaffold(
        sheetContent = {
            OfflineMapAreasData(
                offlineMapAreasList = offlineMapAreasList,
                selectedOfflineMapArea,
                mapViewModel = mapViewModel)
        },
        modifier = modifier,
        scaffoldState = scaffoldState,
        sheetPeekHeight =  peekHeight,
        sheetMaxWidth = sheetMaxWidth,
        sheetDragHandle = {
            BottomSheetDefaults.DragHandle(modifier = Modifier.clickable(onClick = onHideBottomSheet))
        },
        containerColor = transparent,
        content = {},
    )

    // A when with a single branch, which acts as an if: the dialog exists only while the flag is
    // true. A back press or a tap outside clears the flag.
    when {
        showDeleteOfflineMapCacheDialogAlert.value -> {
            Dialog(
                onDismissRequest = {
                    showDeleteOfflineMapCacheDialogAlert.value = false
                },
                properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true),
            ) {
                // OK closes the dialog first and then deletes the selected area's cache; with no
                // area selected, nothing is deleted. Cancel only closes the dialog.
                DeleteOfflineMapCacheDialogAlertContent(onOkButtonPressed = {
                    showDeleteOfflineMapCacheDialogAlert.value = false
                    selectedOfflineMapArea?.let { it1 ->
                        mapViewModel.deleteCacheOfflineMapArea(it1)
                    }
                }, onCancelButtonPressed = {
                    showDeleteOfflineMapCacheDialogAlert.value = false
                })
            }
        }
    }
}
