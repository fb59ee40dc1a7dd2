/*
 * Decides how the module screen's current bottom sheet content is shown, and hands the drawing to
 * ScreenBottomSheetSheetContent or BottomSheetScaffoldContent. Two values are read once from the
 * map view model when the composable enters composition, then passed down as shared mutable state.
 * On a non-compact window, the seven listed contents open in a dialog that cannot be dismissed by
 * back press or an outside tap. Every other case waits for a launched effect to bring the sheets
 * up before anything is composed. Closing goes back through ModuleViewEvents.CloseBottomSheet; for
 * scaffold contents, the scaffold sheet is hidden first on bottomSheetScope.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

/*
 * Shows the current bottom sheet content: as a dialog on tablets for the listed contents,
 * otherwise as a modal bottom sheet or, for scaffold contents, through the bottom sheet scaffold.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun ScreenBottomSheet(
    state: ModuleViewState,
    documentsUiState: DocumentsState,
    baseMapListItems: PersistentList<BasemapListItem>,
    queriesListItems: List<QueryState>,
    defaultSortOptionsUiState: List<SortOptionsListState>?,
    editableSortOptionsUiState: List<SortOptionsListState>?,
    defaultFilterOptionsUiState: List<FilterOption>?,
    editableFilterOptionsUiState: List<FilterOption>?,
    mapViewModel: MapViewModel,
    moduleViewModel: ModuleViewModel,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    peekHeight: MutableState<Dp>,
    bottomSheetNavigator: Navigator,
    onNavigate: (route: String) -> Unit,
    onNavigateForResult: suspend (route: String) -> Any?,
    raiseMapEvent: (MapEvent) -> Unit,
    raiseEvent: (ModuleViewEvents) -> Unit,
) {
    // Remembered across recompositions and handed to the sheet content; it is separate from
    // bottomSheetScope, which drives the scaffold sheet's close.
    val scope = rememberCoroutineScope()
    // Partially expanded is skipped; the sheet is shown manually once it is ready.
    val sheetState =
        rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
        )
    // Stays null until the effect below fills it, and also stays null when getSelectedWebMap
    // returns null.
    val selectedWebMapTitle = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the title is read once per entry into composition and is not refreshed if
    // the selected web map changes later.
    LaunchedEffect(Unit) {
        selectedWebMapTitle.value = mapViewModel.getSelectedWebMap()?.title
    }

    // Defaults to true, so offline map areas count as shown until shouldShowOfflineMapAreas
    // answers.
    val showOfflineMapArea =
        remember {
            mutableStateOf(true)
        }

    // Also keyed on Unit, so the answer is read once while this composable stays in composition.
    LaunchedEffect(Unit) {
        showOfflineMapArea.value = mapViewModel.shouldShowOfflineMapAreas()
    }

    // Any width class other than Compact counts as a tablet. The size class is read during
    // composition, so a window resize recomposes and can move the content between the dialog and
    // sheet branches.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    // Contents that keep their natural height; in the modal sheet branch, every content not in
    // this list gets fillMaxSize on its Box.
    val sheetNotFullScreen =
        listOf(
            BottomSheetContent.FileOptionMenuContent,
            BottomSheetContent.ModuleViewOptionMenuContent,
            BottomSheetContent.MapLayerConfigurationContent,
            BottomSheetContent.MapMoreActionsBottomSheetContent,
            BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent,
        ).contains(state.bottomSheetContent)
    // These two are not in sheetNotFullScreen, so on a phone they fill the screen in the modal
    // sheet; on a tablet they join the list above in the dialog.
    val sheetIsFullScreenOnPhone =
        listOf(
            BottomSheetContent.DocumentDescriptionSheetContent,
            BottomSheetContent.DocumentRenameSheetContent,
        ).contains(state.bottomSheetContent)
    // Example: DocumentRenameSheetContent on a Medium-width window goes to the Dialog, while the
    // same content on a Compact window goes to a full-size modal sheet.
    if (isTablet && (sheetNotFullScreen || sheetIsFullScreenOnPhone)) {
        // If tablet, show a modal dialog instead of a modal bottom sheet.
        // When the window size gets limited to compact size, the code will switch to bottom sheet.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        ) {
            // The dialog gets the same sheetState as the modal path, but this branch never calls
            // show() on it.
            ScreenBottomSheetSheetContent(
                state = state,
                scope = scope,
                sheetState = sheetState,
                raiseEvent = raiseEvent,
                mapViewModel = mapViewModel,
                onNavigateForResult = onNavigateForResult,
                documentsUiState = documentsUiState,
                baseMapListItems = baseMapListItems,
                raiseMapEvent = raiseMapEvent,
                queriesListItems = queriesListItems,
                moduleViewModel = moduleViewModel,
                defaultSortOptionsUiState = defaultSortOptionsUiState,
                editableSortOptionsUiState = editableSortOptionsUiState,
                defaultFilterOptionsUiState = defaultFilterOptionsUiState,
                editableFilterOptionsUiState = editableFilterOptionsUiState,
                onNavigate = onNavigate,
                selectedWebMapTitle = selectedWebMapTitle,
                showOfflineMapArea = showOfflineMapArea,
            )
        }
    } else {
        // Otherwise use a modal bottom sheet, or the bottom sheet scaffold for scaffold contents.
        val bottomSheetContent = state.bottomSheetContent
        // Keyed on the content, so each change resets readiness to false and composes no sheet
        // until the effect for the new content has finished.
        val isBottomSheetReady = remember(bottomSheetContent) { mutableStateOf(false) }
        // Show the modal sheet if it is hidden, and partially expand the scaffold sheet if it is hidden,
        // before marking the bottom sheet as ready.
        if (state.bottomSheetContent != BottomSheetContent.None) {
            // Restarts whenever the content value changes; the suspend calls run in order, so
            // readiness is only set after show() and partialExpand() have returned.
            LaunchedEffect(state.bottomSheetContent) {
                // Show is only called from Hidden, so switching between two modal contents does
                // not animate an already open sheet again.
                if (sheetState.currentValue == SheetValue.Hidden) {
                    sheetState.show()
                }
                // This check runs for every content, modal or scaffold, so a hidden scaffold sheet
                // is partially expanded whichever content is shown.
                if (bottomSheetScaffoldState.bottomSheetState.currentValue == SheetValue.Hidden) {
                    // The peek height is set before partialExpand so the scaffold sheet opens at
                    // 350 dp rather than at whatever peek it had last.
                    peekHeight.value = 350.dp
                    bottomSheetScaffoldState.bottomSheetState.partialExpand()
                }
                // If the effect is cancelled by a new content or by leaving composition before
                // this point, readiness stays false and no sheet is composed.
                isBottomSheetReady.value = true
            }
        }
        // With BottomSheetContent.None no effect is launched, so readiness stays false and nothing
        // is drawn here.
        if (isBottomSheetReady.value) {
            // Contents whose isScaffold() is false get the modal sheet; the others are routed to
            // the bottom sheet scaffold below.
            if (!state.bottomSheetContent.isScaffold()) {
                // Insets are zeroed through contentWindowInsets, while the status bar and display
                // cutout padding come from the modifier instead.
                ModalBottomSheet(
                    onDismissRequest = {
                        raiseEvent(ModuleViewEvents.CloseBottomSheet)
                    },
                    modifier =
                        Modifier
                            .statusBarsPadding()
                            .displayCutoutPadding(),
                    sheetState = sheetState,
                    shape = RoundedCornerShape(16.dp, 16.dp),
                    scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                    dragHandle = {
                        getDragHandleForBottomSheetContent(state.bottomSheetContent) {
                            // Tapping the drag handle's close action raises the same event as a
                            // swipe or scrim dismissal through onDismissRequest.
                            raiseEvent(ModuleViewEvents.CloseBottomSheet)
                        }
                    },
                    contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
                    content = {
                        Box(
                            modifier = if (!sheetNotFullScreen) Modifier.fillMaxSize() else Modifier,
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The same call as in the dialog branch, so the modal sheet and the
                            // dialog share one content composable and the same remembered state.
                            ScreenBottomSheetSheetContent(
                                state = state,
                                scope = scope,
                                sheetState = sheetState,
                                raiseEvent = raiseEvent,
                                mapViewModel = mapViewModel,
                                onNavigateForResult = onNavigateForResult,
                                documentsUiState = documentsUiState,
                                baseMapListItems = baseMapListItems,
                                raiseMapEvent = raiseMapEvent,
                                queriesListItems = queriesListItems,
                                moduleViewModel = moduleViewModel,
                                defaultSortOptionsUiState = defaultSortOptionsUiState,
                                editableSortOptionsUiState = editableSortOptionsUiState,
                                defaultFilterOptionsUiState = defaultFilterOptionsUiState,
                                editableFilterOptionsUiState = editableFilterOptionsUiState,
                                onNavigate = onNavigate,
                                selectedWebMapTitle = selectedWebMapTitle,
                                showOfflineMapArea = showOfflineMapArea,
                            )
                        }
                    },
                )
            } else {
                // Scaffold contents are shown through the bottom sheet scaffold.
            val onClose: (() -> Unit) = {
                moduleViewModel.raiseEvent(ModuleViewEvents.CloseBottomSheet) // Close bottomsheet
                mapViewModel.onBottomSheetClose(state.bottomSheetContent) // Additional on close logic for the specific bottom sheet.
                        }
                // Launched on bottomSheetScope rather than the local scope, so the work is not
                // tied to this composable leaving composition.
                val closeSheetAction: () -> Unit = {
                    bottomSheetScope.launch {
                        // Hiding is awaited first, so onClose runs only after hide() returns, and
                        // the close events follow the end of the animation.
                        bottomSheetScaffoldState.bottomSheetState.hide()
                        // Runs both the view model close event and the map view model's
                        // content-specific close step, reading state.bottomSheetContent as
                        // captured when the lambda was built.
                        onClose()
                    }
                }
                // Receives the scaffold state and peekHeight shared with the effect above, so the
                // scaffold sheet it drives is the one partially expanded there.
                BottomSheetScaffoldContent(
                    bottomSheetContent = state.bottomSheetContent,
                    closeSheet = closeSheetAction,
                    bottomSheetScaffoldState = bottomSheetScaffoldState,
                    bottomSheetScope = bottomSheetScope,
                    mapViewModel = mapViewModel,
                    peekHeight = peekHeight,
                    moduleViewModel = moduleViewModel,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    bottomSheetNavigator = bottomSheetNavigator,
                    raiseMapEvent = raiseMapEvent,
                )
            }
        }
    }
}
