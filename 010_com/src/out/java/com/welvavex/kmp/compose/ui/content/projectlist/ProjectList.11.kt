package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun ProjectList(
    uiState: AppChooserUIState,
    uiFilterSortState: FilterSortUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
    onSortEvent: (FilterSortEvent) -> Unit,
    onSearchChanged: (String) -> Unit = {}
) {
    val scaffoldState = rememberScaffoldState()
    // The sheet opens straight to full height and never stops half-open.
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // One grid state is passed to both the list and the sheet content, so both read and move the
    // same scroll position.
    val scrollState = rememberLazyGridState()
    // Any width class wider than Compact (Medium or Expanded) counts as a tablet; only Compact
    // widths get the modal bottom sheet below.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    val sizeThresholdToShowSearch = SIZE_THRESHOLD_TO_SHOW_SEARCH

    Scaffold(
        scaffoldState = scaffoldState,
        // No snackbar is drawn; the host state is only read.
        snackbarHost = { scaffoldState.snackbarHostState }
    ) {
        Box {
            ProjectContent(
                isTablet = isTablet,
                uiState = uiState,
                onSortEvent = onSortEvent,
                onProjectSelectedEvent = onProjectSelectedEvent,
                sizeThresholdToShowSearch = sizeThresholdToShowSearch,
                onSearchChanged = onSearchChanged,
                uiFilterSortState = uiFilterSortState,
                scrollState = scrollState
            )
            // Placed after the content in the Box, so the prompt draws on top of the list.
            Prompt(
                scaffoldState = scaffoldState,
                onEvent = onProjectSelectedEvent
            )

            // Phones show the sheet content in a modal bottom sheet.
            if (!isTablet && uiState.showBottomSheet) {

                // Only the top corners are rounded because the sheet sits against the bottom edge.
                val shape =
                    RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
                // Dismissing only sends CloseModal; the sheet stays composed until
                // uiState.showBottomSheet turns false.
                ModalBottomSheet(
                    onDismissRequest = { onSortEvent(FilterSortEvent.CloseModal) },
                    modifier = Modifier.statusBarsPadding().displayCutoutPadding(),
                    sheetState = bottomSheetState,
                    shape = shape,
                    scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                    dragHandle = {
                        if (uiFilterSortState.screenState == ApplicationSheetState.MoreActions) {
                            // Only the MoreActions screen gets a drag handle; every other sheet
                            // state shows none.
                            DragHandleWithTitleAndClose(
                                title = text(SharedRes.strings.more_actions),
                                isBackIconEnabledDrawing = true,
                                onCloseActionClicked = { onSortEvent(FilterSortEvent.CloseModal) }
                            )
                        }
                    },
                    contentWindowInsets = { modalBottomSheetWindowInsetsHack.current },
                    content = {
                        SheetContent(
                            uiFilterSortState = uiFilterSortState,
                            scrollState = scrollState,
                            onSortEvent = onSortEvent,
                            uiState = uiState,
                            onProjectSelectedEvent = onProjectSelectedEvent
                        )
                    }
                )
            }
        }
    }
}
