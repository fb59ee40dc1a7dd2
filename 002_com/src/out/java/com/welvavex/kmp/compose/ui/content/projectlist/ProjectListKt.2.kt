/*
 * Builds the project list's bottom sheet and grid pieces. The sheet body is chosen from the sheet
 * screen state in FilterSortUIState, and each body sends user choices to the sort or project
 * callback. A grid helper draws appsList entries keyed by title, and a card tap emits a selection
 * event carrying the entry's list position.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectAction
import kotlinx.coroutines.CoroutineScope

// Picks the bottom sheet body for the current sheet screen state.
@Composable
private fun SheetContentRenderer(
    uiFilterSortState: FilterSortUIState,
    onSortEvent: (FilterSortEvent) -> Unit,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
    isTablet: Boolean,
    scrollScope: CoroutineScope,
    scrollState: LazyGridState
) {
    // Only the Filter body gets scrollScope and scrollState. The other bodies receive just the
    // state and the sort callback.
    when (uiFilterSortState.screenState) {
        ApplicationSheetState.Filter -> {
            FilterSummaryContent(
                isTablet = isTablet,
                onSortEvent = onSortEvent,
                uiFilterSortState = uiFilterSortState,
                scrollScope = scrollScope,
                scrollState = scrollState
            )
        }
        ApplicationSheetState.Sort -> {
            FilterSortContent(
                isTablet = isTablet,
                onSortEvent = onSortEvent,
                uiFilterSortState = uiFilterSortState
            )
        }
        ApplicationSheetState.Status -> {
            StatusList(
                isTablet = isTablet,
                onSortEvent = onSortEvent,
                uiFilterSortState = uiFilterSortState
            )
        }
        ApplicationSheetState.MoreActions -> {
            // Keyed on both callbacks, so the lambda is rebuilt only when one of them changes. It
            // closes the sheet first, then forwards the chosen action to the project callback
            // rather than the sort one.
            val onActionClick: (ProjectAction) -> Unit = remember(onSortEvent, onProjectSelectedEvent) {
                {
                    onSortEvent.invoke(FilterSortEvent.CloseModal)
                    onProjectSelectedEvent.invoke(AppChooserEvent.ProjectActionEvent(it))
                }
            }
            // onClose only closes the sheet and sends no project action.
            MoreActionsSheetContent(
                onActionClick = onActionClick,
                onClose = remember(onSortEvent) { { onSortEvent(FilterSortEvent.CloseModal) } })
        }
    }
}

/**
 * Wraps the renderer in a Column and passes the arguments by position, so they must follow the
 * renderer's parameter order.
 */
@Composable
internal fun SheetContent(
    uiFilterSortState: FilterSortUIState,
    onSortEvent: (FilterSortEvent) -> Unit,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
    isTablet: Boolean,
    scrollScope: CoroutineScope,
    scrollState: LazyGridState
) {
    Column {
        SheetContentRenderer(
            uiFilterSortState,
            onSortEvent,
            onProjectSelectedEvent,
            isTablet,
            scrollScope,
            scrollState
        )
    }
}

// Accessibility description of the search field, including its current value.
private fun SemanticsPropertyReceiver.searchFieldSemantics(uiState: AppChooserUIState) {
    // For example, a searchValue of "abc" gives "Search field with value abc".
    contentDescription = "Search field with value " + uiState.searchValue
}

private fun LazyGridScope.projectItems(
    uiState: AppChooserUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit
) {
    // Lazy grid keys must not repeat, so titles must be unique across every appsList entry, Spacer
    // entries included.
    items(
        items = uiState.appsList,
        key = { it.title }
    ) { app ->
        when (app) {
            is AppListDisplayItem.Item -> {
                ProjectItem(app) {
                    // indexOf returns the first equal entry's position and counts Spacer entries.
                    // For example, an item after one spacer and one card reports index 2.
                    onProjectSelectedEvent(
                        AppChooserEvent.AppCardSelected(
                            app.app,
                            uiState.appsList.indexOf(app)
                        )
                    )
                }
            }
            is AppListDisplayItem.Spacer -> {
                // A Spacer entry takes a grid slot but draws nothing and emits no event.
                Spacer(modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
