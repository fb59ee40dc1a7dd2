/*
 * Chooses how the module screen shows its current bottom sheet content, based on the window width
 * class and which kind of content is in ModuleViewState. On a wider window, some menu and
 * document-editing contents are drawn inside a Dialog. Everything else goes through a readiness
 * step: a LaunchedEffect shows the modal sheet state and partially expands the scaffold sheet.
 * Only after that does it draw either a ModalBottomSheet or the shared BottomSheetScaffold
 * content. Closing goes back through ModuleViewEvents.CloseBottomSheet, and for scaffold content
 * also through MapViewModel.onBottomSheetClose.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

/**
 * Nothing is drawn when bottomSheetContent is BottomSheetContent.None and the window is not
 * treated as a tablet, because both the Dialog branch and the sheet branch are skipped.
 */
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
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    raiseMapEvent: (MapEvent) -> Unit,
    raiseEvent: (ModuleViewEvents) -> Unit,
) {
    // This scope is tied to this composable and is handed to the dialog and modal content, while
    // bottomSheetScope is used for closing the scaffold sheet.
    val scope = rememberCoroutineScope()
    // Setting skipPartiallyExpanded to true means this modal sheet only moves between hidden and
    // fully expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Any width class other than Compact, meaning Medium or Expanded, counts as a tablet here.
    val isTablet =
        calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    // These five contents are shown in a Dialog on a tablet; on a phone this flag is passed on to
    // the modal content.
    val sheetNotFullScreen = listOf(
        BottomSheetContent.FileOptionMenuContent,
        BottomSheetContent.ModuleViewOptionMenuContent,
        BottomSheetContent.MapLayerConfigurationContent,
        BottomSheetContent.MapMoreActionsBottomSheetContent,
        BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent
    ).contains(state.bottomSheetContent)
    // These two contents also use the Dialog on a tablet; on a phone they fall through to the
    // sheet branch, with sheetNotFullScreen set to false.
    val sheetIsFullScreenOnPhone = listOf(
        BottomSheetContent.DocumentDescriptionSheetContent,
        BottomSheetContent.DocumentRenameSheetContent
    ).contains(state.bottomSheetContent)
    // For example, DocumentRenameSheetContent on a Medium-width window makes the second flag true
    // and takes this branch, while on a Compact window it goes to the else branch.
    if (isTablet && (sheetNotFullScreen || sheetIsFullScreenOnPhone)) {
        // Back press and outside taps do not close this dialog, and its dismiss callback does
        // nothing. The dialog leaves the screen only when a new state removes the condition above.
        Dialog(
            onDismissRequest = { },
            properties =
            DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            screenBottomSheetDialogContent(
                state,
                scope,
                sheetState,
                raiseEvent,
                mapViewModel,
                onNavigateForResult,
                moduleViewModel,
                documentsUiState,
                baseMapListItems,
                raiseMapEvent,
                queriesListItems,
                defaultSortOptionsUiState,
                editableSortOptionsUiState,
                defaultFilterOptionsUiState,
                editableFilterOptionsUiState,
                onNavigate
            )
        }
    } else {
        // This local copy of the content is used as the remember key, so the flag below starts
        // over whenever the content changes.
        val bottomSheetContent = state.bottomSheetContent
        // The flag is recreated as false for each new content, so no sheet is drawn until the
        // effect below has finished its show and expand calls for that content.
        var isBottomSheetReady by remember(bottomSheetContent) { mutableStateOf(false) }

        if (state.bottomSheetContent != BottomSheetContent.None) {
            // The effect is keyed on the content, so switching content cancels any running effect
            // and starts the show and expand sequence again.
            LaunchedEffect(state.bottomSheetContent) {
                // The modal state is shown only if it is hidden, so an open sheet is not animated
                // a second time when its content changes.
                if (sheetState.currentValue == SheetValue.Hidden) {
                    sheetState.show()
                }
                // Only expand scaffold if it's hidden
                if (bottomSheetScaffoldState.bottomSheetState.currentValue == SheetValue.Hidden) {
                    // The peek height is set before partialExpand, so the scaffold opens to a 350
                    // dp peek rather than its previous height.
                    peekHeight.value = 350.dp
                    bottomSheetScaffoldState.bottomSheetState.partialExpand()
                }

                // This is reached only after both suspending calls above return, so the sheet
                // appears once the animations are done.
                isBottomSheetReady = true
            }

            if (isBottomSheetReady) {
                // Content that is not scaffold content gets its own ModalBottomSheet, while
                // scaffold content reuses the outer BottomSheetScaffold state.
                if (!state.bottomSheetContent.isScaffold()) {
                    // Swiping the sheet away or tapping the scrim raises CloseBottomSheet, so
                    // ModuleViewModel decides the next content. The status bar and display cutout
                    // padding keep the sheet's top edge below those areas.
                    ModalBottomSheet(
                        onDismissRequest = {
                            raiseEvent(ModuleViewEvents.CloseBottomSheet)
                        },
                        modifier = Modifier.statusBarsPadding().displayCutoutPadding(),
                        sheetState = sheetState,
                        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                        containerColor = ModusTheme.colors.surface,
                        scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                        dragHandle = {
                            screenBottomSheetDragHandle(state, raiseEvent)
                        },
                        contentWindowInsets = { screenBottomSheetWindowInsets() }
                    ) {
                        screenBottomSheetModalContent(
                            sheetNotFullScreen,
                            state,
                            scope,
                            sheetState,
                            raiseEvent,
                            mapViewModel,
                            onNavigateForResult,
                            moduleViewModel,
                            documentsUiState,
                            baseMapListItems,
                            raiseMapEvent,
                            queriesListItems,
                            defaultSortOptionsUiState,
                            editableSortOptionsUiState,
                            defaultFilterOptionsUiState,
                            editableFilterOptionsUiState,
                            onNavigate
                        )
                    }
                } else {
                    // This callback tells the module model to close the sheet and tells the map
                    // model which content was closed, so both models are updated.
                    val onClose = {
                        moduleViewModel.raiseEvent(ModuleViewEvents.CloseBottomSheet)
                        mapViewModel.onBottomSheetClose(state.bottomSheetContent)
                    }
                    BottomSheetScaffoldContent(
                        state.bottomSheetContent,
                        {
                            // The close runs in a coroutine on the scaffold's own scope, receiving
                            // the scaffold state and onClose as its arguments.
                            bottomSheetScope.launch {
                                closeSheetCoroutine(
                                    bottomSheetScaffoldState,
                                    onClose
                                )
                            }
                        },
                        bottomSheetScaffoldState,
                        bottomSheetScope,
                        mapViewModel,
                        peekHeight,
                        moduleViewModel,
                        onNavigate,
                        onNavigateForResult,
                        bottomSheetNavigator,
                        raiseMapEvent
                    )
                }
            }
        }
    }
}

/**
 * This shows a layers title with a close action only for MapLayerSelectionBottomSheetContent; for
 * every other content it draws nothing.
 */
@Composable
private fun GetDragHandleForBottomSheetContent(
    bottomSheetContent: BottomSheetContent,
    onClose: () -> Unit
) {
    when (bottomSheetContent) {
        is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
            // The close control calls the onClose given by the caller, so this helper itself
            // changes no state.
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.layers),
                onCloseAction = onClose
            )
        }

        else -> {
        }
    }
}
