package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import com.welvavex.kmp.compose.ui.content.login.LocalLoginViewTestTag

// Project list screen: sets up the sheet, scroll state and scaffold, and scrolls
// to the stored position whenever it changes.
@Composable
fun ProjectList(
    uiState: AppChooserUIState,
    uiFilterSortState: FilterSortUIState,
    onProjectSelectedEvent: (
        (AppChooserEvent) -> Unit
    ) = { onProjectSelectedDefault(it) },
    onSortEvent: (
        (FilterSortEvent) -> Unit
    ) = { onSortDefault(it) },
    onSearchChanged: (
        (String) -> Unit
    ) = { onSearchDefault(it) }
) {
    // With partial expansion skipped, the sheet moves only between hidden and fully expanded.
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scrollState = rememberLazyGridState()
    // Anything wider than Compact, meaning Medium or Expanded, counts as a tablet.
    val isTablet =
        calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

    val sizeThresholdToShowSearch = 10
    // The same snackbar host state is shared by showPrompt and the Scaffold, so both act on one
    // queue.
    val scaffoldState = rememberScaffoldState()
    // Coroutines launched in this scope are cancelled when ProjectList leaves the composition.
    val scope = rememberCoroutineScope()


    // Restarts only when scrollPosition changes, so recompositions with the same value don't
    // scroll again. A new value cancels any animation still running and scrolls to the new index.
    LaunchedEffect(key1 = uiState.scrollPosition) {
        scrollState.animateScrollToItem(uiState.scrollPosition)
    }
    showPrompt(
        showPrompt = uiState.showPrompt,
        scaffoldState = scaffoldState,
        scope = scope,
        message = uiState.promptMessage
    )


    Scaffold(
        scaffoldState = scaffoldState,
        snackbarHost = { snackbarHostContent(scaffoldState, it) },
        content = { paddingValues ->
            scaffoldContent(
                scaffoldState,
                onProjectSelectedEvent,
                isTablet,
                uiState,
                onSortEvent,
                bottomSheetState,
                sizeThresholdToShowSearch,
                onSearchChanged,
                uiFilterSortState,
                scrollState,
                paddingValues
            )
        },
    )
}

// Error snackbar at the top of the box; dismissing it also hides the prompt.
@Composable
private fun BoxScope.Prompt(
    scaffoldState: ScaffoldState,
    onEvent: (AppChooserEvent) -> Unit
) {
    // On dismiss, the prompt is cleared in state before the snackbar closes. With no snackbar
    // showing, the null-safe call does nothing.
    CustomSnackbar(
        type = SnackbarType.ERROR,
        snackbarHostState = scaffoldState.snackbarHostState,
        modifier = Modifier
            .align(Alignment.TopCenter)
            .kmpTestTag(LocalLoginViewTestTag.current.validationPrompt),
        onDismiss = {
            onEvent(AppChooserEvent.ShowPrompt(false, ""))
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        })
}
