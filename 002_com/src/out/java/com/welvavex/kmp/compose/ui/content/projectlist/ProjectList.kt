/*
 * Renders the project list screen inside a Scaffold and picks its layout from the window width.
 * Non-compact widths get a toolbar row of filter icons, plus a search bar once there are enough
 * projects, above the grid. Compact widths instead show a modal bottom sheet for sorting and
 * filtering. A tap on a grid item starts the sheet's show animation on a coroutine and emits
 * AppChooserEvent.ShowBottomSheet with the item index. One LazyGridState is shared by the grid,
 * the sheet content and an effect that scrolls to uiState.scrollPosition, and sort, filter and
 * dismiss actions leave through onSortEvent.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ProjectList(
    uiState: AppChooserUIState,
    uiFilterSortState: FilterSortUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit = {},
    onSortEvent: (FilterSortEvent) -> Unit = {},
    onSearchChanged: (String) -> Unit = {},
) {
    // state to keep state of bottom sheet
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Local composable that captures bottomSheetState from the enclosing function, so the item
    // click can drive the same sheet that is composed below; its parameters shadow the outer ones
    // of the same names.
    @Composable
    fun ProjectContent(
        isTablet: Boolean,
        uiState: AppChooserUIState,
        onEvent: (FilterSortEvent) -> Unit,
        onProjectSelectedEvent: (AppChooserEvent) -> Unit,
        sizeThresholdToShowSearch: Int,
        onSearchChanged: (String) -> Unit,
        scrollState: LazyGridState,
        uiFilterSortState: FilterSortUIState,
        scrollScope: CoroutineScope
    ) {
        // row for icons options
        if (isTablet) {
            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Strict comparison: with a threshold of 10, eleven projects show the search bar
                // and ten do not.
                if (uiState.projects.size > sizeThresholdToShowSearch) {
                    SearchBar(
                        uiState,
                        Modifier.weight(1f),
                        onSearchChanged
                    )
                }

                // Filter icons stay in the tablet row whatever the project count.
                FilterIcons(Modifier, onEvent)
            }
        }

        // grid for all projects
        Column {
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
            ) {
                ProjectGrid(
                    isTablet,
                    uiState,
                    scrollState,
                ) { projectIndex ->
                    scrollScope.launch {
                        // show() is a suspending animation, so it has to run in a coroutine and
                        // cannot be called directly from the click callback.
                        bottomSheetState.show()
                    }
                    // The event is sent right after the launch, without waiting for the animation
                    // to finish.
                    onProjectSelectedEvent(AppChooserEvent.ShowBottomSheet(projectIndex))
                }
            }
        }
    }

    // grid state used for changing initial state position
    val scrollState = rememberLazyGridState()
    val scrollScope = rememberCoroutineScope()

    val windowSize = calculateWindowSizeClass()
    // Only Compact counts as phone; Medium and Expanded widths both take the tablet layout.
    val isTablet = windowSize.widthSizeClass != WindowWidthSizeClass.Compact
    val sizeThresholdToShowSearch = 10

    val scaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()
    // Keyed on scrollPosition, so the effect restarts only when the position changes, and a new
    // value cancels any scroll animation still running.
    LaunchedEffect(uiState.scrollPosition) {
        scrollState.animateScrollToItem(uiState.scrollPosition)
    }
    // Called on every recomposition with the current prompt flag and message, the scaffold state
    // and a second coroutine scope.
    showPrompt(showPrompt = uiState.showPrompt, scaffoldState, scope, uiState.promptMessage)

    Scaffold(
        scaffoldState = scaffoldState,
        snackbarHost = {
            scaffoldState.snackbarHostState
        }
    ) {
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            ProjectContent(
                isTablet,
                uiState,
                onSortEvent,
                onProjectSelectedEvent,
                sizeThresholdToShowSearch,
                onSearchChanged,
                scrollState,
                uiFilterSortState,
                scrollScope
            )
            Prompt(scaffoldState, onProjectSelectedEvent)
            // handle bottom sheet
            if (!isTablet && uiState.showBottomSheet) {
                val shape =
                    RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
                // The sheet stays composed while uiState.showBottomSheet is true, so a dismissal
                // only reaches the caller as FilterSortEvent.CloseModal through onSortEvent.
                ModalBottomSheet(
                    onDismissRequest = {
                        onSortEvent(FilterSortEvent.CloseModal)
                    }, sheetState = bottomSheetState,
                    // to round the top corners of the bottom sheet
                    shape = shape,
                    dragHandle = { ProjectSheetDragHandle(uiFilterSortState, onSortEvent) },
                    contentWindowInsets = { WindowInsets(0) },
                    content = {
                        ProjectSheetContent(
                            uiFilterSortState,
                            onSortEvent,
                            onProjectSelectedEvent,
                            isTablet,
                            scrollScope,
                            scrollState
                        )
                    })
            }
        }
    }
}
