package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import com.welvavex.kmp.compose.ui.content.login.LocalLoginViewTestTag

/**
 * Composable function to display the project list.
 *
 * @param uiState The UI state of the app chooser.
 * @param uiFilterSortState The UI state of the filter sort.
 * @param onProjectSelectedEvent Lambda function to handle project selection events.
 * @param onSortEvent Lambda function to handle sort events.
 * @param onSearchChanged Lambda function to handle search text changes.
 */
@Composable
fun ProjectList(
    uiState: AppChooserUIState,
    uiFilterSortState: FilterSortUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit = {},
    onSortEvent: (FilterSortEvent) -> Unit = {},
    onSearchChanged: (String) -> Unit = {},
) {
    // Create a remember state for the modal bottom sheet.
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // One grid state is shared by the scroll effect and ProjectListContent, so restoring the saved
    // index moves the visible grid.
    val scrollState = rememberLazyGridState()

    // Define Size Threshold to show search.
    val sizeThresholdToShowSearch = 10

    val scaffoldState = rememberScaffoldState()
    // Coroutines launched on this scope are cancelled when ProjectList leaves the composition.
    val scope = rememberCoroutineScope()

    val scrollPosition = uiState.scrollPosition
    // Keyed on the saved position, so it reruns only when that index changes; a new index cancels
    // any scroll animation still running and starts one toward the new index.
    LaunchedEffect(scrollPosition) {
        // Scroll to the saved index
        scrollState.animateScrollToItem(uiState.scrollPosition)
    }

    // Gets the same scaffoldState that Prompt reads, so messages shown here appear in
    // CustomSnackbar.
    showPrompt(uiState.showPrompt, scaffoldState, scope, uiState.promptMessage)
    Scaffold(scaffoldState = scaffoldState,
        // Snackbars are drawn by Prompt, so the scaffold host shows nothing.
        snackbarHost = { scaffoldState.snackbarHostState }) { _ ->
        Box {
            // Call SearchAndFilterSortRow composable with the necessary parameters.
            SearchAndFilterSortRow(
                uiFilterSortState = uiFilterSortState,
                bottomSheetState = bottomSheetState,
                onSearchChanged = onSearchChanged,
                onSortEvent = onSortEvent,
                sizeThresholdToShowSearch = sizeThresholdToShowSearch,
                // Pass the list of Project objects to the ProjectListContent composable.
                onContent = { modifier: Modifier ->
                    ProjectListContent(lazyGridState = scrollState,
                        uiState = uiState,
                        modifier = modifier,
                        onProjectSelectedEvent = onProjectSelectedEvent
                    )
                }
            )
            // Declared after the row, so the Box draws the snackbar above the list.
            Prompt(scaffoldState, onProjectSelectedEvent)
        }
    }
}

@Composable
private fun BoxScope.Prompt(
    scaffoldState: ScaffoldState, onEvent: (AppChooserEvent) -> Unit
) {
    // Every prompt is styled as an error, whatever its message.
    val type = SnackbarType.ERROR
    CustomSnackbar(type = type,
        snackbarHostState = scaffoldState.snackbarHostState,
        modifier = Modifier.align(Alignment.TopCenter).kmpTestTag(LocalLoginViewTestTag.current.validationPrompt),
        onDismiss = remember(onEvent, scaffoldState) {
            {
                // Clears showPrompt in the state first, so the state no longer asks for the prompt
                // once the user dismisses it; the message is reset to empty.
                onEvent(AppChooserEvent.ShowPrompt(showPrompt = false, ""))
                // Safe call: does nothing when no snackbar is currently shown.
                scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            }
        })
}
