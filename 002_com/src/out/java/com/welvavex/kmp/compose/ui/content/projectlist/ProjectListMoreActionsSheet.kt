/*
 * Shows the more-actions sheet header only when the filter-sort state is on the MoreActions
 * screen, and turns the header's close action into a CloseModal sort event.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

internal class ProjectListMoreActionsSheet(
    private val onSortEvent: (FilterSortEvent) -> Unit,
    private val uiFilterSortState: FilterSortUIState,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // In any other sheet state this returns before composing anything.
        if (uiFilterSortState.screenState != ApplicationSheetState.MoreActions) {
            return
        }
        DragHandleWithTitleAndClose(
            title = SharedRes.strings.more_actions.text(),
            isLeadingButtonVisible = true,
            closeBottomSheet = {
                onSortEvent.invoke(FilterSortEvent.CloseModal)
            }
        )
    }
}
