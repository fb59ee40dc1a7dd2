package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.welvavex.kmp.compose.ui.common.CustomLinearProgressBar
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState

@Composable
private fun SheetContent(
    uiFilterSortState: FilterSortUIState,
    scrollState: LazyGridState,
    onSortEvent: (sortEvent: FilterSortEvent) -> Unit,
    uiState: AppChooserUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SheetContentRenderer(
            uiFilterSortState = uiFilterSortState,
            scrollState = scrollState,
            onSortEvent = onSortEvent,
            uiState = uiState,
            onProjectSelectedEvent = onProjectSelectedEvent
        )
    }
}

/**
 * Only emits an event; any filter state change happens in whoever handles onSortEvent.
 */
private fun toggleInCourtFilter(onSortEvent: (sortEvent: FilterSortEvent) -> Unit, isOn: Boolean) {
    onSortEvent.invoke(FilterSortEvent.ToggleInCourtFilter(isOn))
}

@Composable
private fun progressBarContent(uiState: AppChooserUIState) {
    CustomLinearProgressBar(uiState.progressMessage, "", null, false)
}

private fun searchFieldSemantics(uiState: AppChooserUIState, semantics: SemanticsPropertyReceiver) {
    // Rebuilt from searchValue on each call, so screen readers hear the current text.
    semantics.contentDescription = "Search field with value ${uiState.searchValue}"
}

private fun LazyGridScope.gridItems(
    uiState: AppChooserUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit
) {

    // This unkeyed item always comes first, so the project at appsList index i sits at grid index
    // i + 1.
    item {
        AllProjectsItem(
            totalCount = uiState.totalDomainItemCount,
            onProjectSelectedEvent = onProjectSelectedEvent
        )
    }

    // Keys are project titles, so titles must be unique within appsList; the lazy grid rejects
    // duplicate keys at runtime. Keys also keep each item's state attached to its project when the
    // list is reordered or filtered.
    items(
        items = uiState.appsList,
        key = { project -> project.title }
    ) { project ->

        GenericItem(
            item = project,
            inCourtVisibility = uiState.inCourtFilter,
            updateHeaderWidthValue = uiState.updateHeaderWidthValue,
            updateItemWidthValue = uiState.updateItemWidthValue,
            onAppSelectedEvent = onProjectSelectedEvent,
            modifier = Modifier.padding(horizontal = Dimensions.small, vertical = Dimensions.extraSmall)
        )
    }
}

@Composable
private fun projectContent(
    uiFilterSortState: FilterSortUIState,
    scrollState: LazyGridState,
    onSortEvent: (sortEvent: FilterSortEvent) -> Unit,
    uiState: AppChooserUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit
) {
    // Same renderer as SheetContent but without the wrapping Column.
    SheetContentRenderer(
        uiFilterSortState = uiFilterSortState,
        scrollState = scrollState,
        onSortEvent = onSortEvent,
        uiState = uiState,
        onProjectSelectedEvent = onProjectSelectedEvent
    )
}
