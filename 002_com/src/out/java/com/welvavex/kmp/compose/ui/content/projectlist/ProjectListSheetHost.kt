/*
 * Adapts ProjectListSheetContent to a lambda with a ColumnScope receiver, passing every
 * constructor value on to it unchanged.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent

import kotlinx.coroutines.CoroutineScope

/**
 * Content of the project list modal bottom sheet.
 */
internal class ProjectListSheetHost(
    private val uiFilterSortState: FilterSortUIState,
    private val onSortEvent: (FilterSortEvent) -> Unit,
    private val onProjectSelectedEvent: (AppChooserEvent) -> Unit,
    private val isTablet: Boolean,
    private val scrollScope: CoroutineScope,
    private val scrollState: LazyGridState
) : @Composable ColumnScope.() -> Unit {

    @Composable
    override fun invoke(thisModalBottomSheet: ColumnScope) {
        // The ColumnScope receiver is not used here. The content is handed the caller's own grid
        // state and coroutine scope, so any scrolling it starts moves that same grid.
        ProjectListSheetContent(
            uiFilterSortState = uiFilterSortState,
            onSortEvent = onSortEvent,
            onProjectSelectedEvent = onProjectSelectedEvent,
            isTablet = isTablet,
            scrollScope = scrollScope,
            scrollState = scrollState
        )
    }
}
