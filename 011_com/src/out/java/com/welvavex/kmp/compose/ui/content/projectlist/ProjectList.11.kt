/*
 * Builds the body of a project-list scaffold as a Box that stacks the project content, a prompt
 * and a bottom sheet. Events leave through callbacks, sheet visibility comes from the UI state,
 * and the filter/sort state picks the sheet's title. Two helpers read and write an image bitmap
 * held in a MutableState.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
private fun snackbarHostContent(scaffoldState: ScaffoldState, it: SnackbarHostState) {
    scaffoldState.snackbarHostState
}

// Scaffold body: the project content, the prompt and the filter/sort bottom sheet.
@Composable
private fun scaffoldContent(
    scaffoldState: ScaffoldState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
    uiFilterSortState: FilterSortUIState,
    uiState: AppChooserUIState,
    bottomSheetState: SheetState,
    onSortEvent: (FilterSortEvent) -> Unit,
    sizeThresholdToShowSearch: Int,
    onSearchChanged: (String) -> Unit,
    scrollState: LazyGridState,
    it: PaddingValues
) {
    // Box draws later children on top, so the sheet sits above the content and the prompt.
    Box {
        ProjectContent(
            uiState,
            onProjectSelectedEvent,
            sizeThresholdToShowSearch,
            onSearchChanged,
            uiFilterSortState,
            onSortEvent
        )
        Prompt(scaffoldState, onProjectSelectedEvent)
        // Only the "more actions" sheet has a title.
        val title = if (uiFilterSortState.screenState == ApplicationSheetState.MoreActions) {
            text(SharedRes.strings.more_actions)
        } else {
            null
        }
        // Keyed on onSortEvent, so the same dismiss lambda survives recompositions and is rebuilt
        // only when the callback changes.
        val onDismiss = remember(onSortEvent) {
            { onSortEvent(FilterSortEvent.CloseModal) }
        }
        // The sheet shows while uiState.showBottomSheet is true, and the content lambda's own
        // parameter is ignored.
        ResponsiveBottomSheetDialog(
            uiState.showBottomSheet,
            bottomSheetState,
            title,
            true,
            onDismissRequest = onDismiss,
        ) { _ ->
            SheetContent(uiFilterSortState, scrollState, onSortEvent, uiState, onProjectSelectedEvent)
        }
    }
}

/**
 * Reading value during composition subscribes the caller to later changes.
 */
private fun appBitmapValue(appBitmap: MutableState<ImageBitmap?>) = appBitmap.value

internal fun setAppBitmapValue(appBitmap: MutableState<ImageBitmap?>,bitmap: ImageBitmap?) {
    // Writing the state schedules recomposition of any composable that read it.
    appBitmap.value=bitmap
}
