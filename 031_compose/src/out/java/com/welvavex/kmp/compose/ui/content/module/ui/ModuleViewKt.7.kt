/*
 * Builds the module screen's filter bar: a menu icon marked with a dot while a filter is applied,
 * lazy-list chip items for queries and sorting, and a text label for the queries chip. Both chips
 * send their ModuleViewEvents to moduleViewModel.updateUiState, so every chip action goes back
 * through the view model. Which chips appear depends on moduleUiState and on where the selected
 * tab sits relative to the MAP screen.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState

// Filter button with a dot badge shown while a filter is applied to the current classification.
@Composable
private fun allFilterBarBadge(moduleViewModel: ModuleViewModel) {
    BadgedBox(
        badge = {
            val isFilterApplied = moduleViewModel.filterConfigHelper
                .isFilterApplied(GlobalState.currentClassificationId)
            if (isFilterApplied) {
                // The badge is drawn only while a filter is applied; it is an empty 9dp dot, moved
                // 4dp left and 6dp down inside the 30dp box.
                Badge(
                    modifier = Modifier.size(9.dp).offset((-4).dp, 6.dp),
                    backgroundColor = ModusTheme.colors.primary,
                    content = {}
                )
            }
        },
        modifier = Modifier.size(30.dp)
    ) {
        // A null contentDescription means accessibility services do not announce this icon.
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = null,
            modifier = Modifier.padding(5.dp).wrapContentSize(),
            tint = Color.White
        )
    }
}

/**
 * Adds zero, one or two items to the lazy list, depending on query support and the selected tab.
 */
private fun LazyListScope.allFilterBarChips(
    selectedTabIndex: Int,
    moduleUiState: State<ModuleViewState>,
    selectedQueryUiState: State<QueryState?>,
    moduleViewModel: ModuleViewModel,
    groupedQueriesUiState: State<Map<String, List<QueryState>>>,
    sortOptions: SnapshotStateMap<String, List<SortOptionsListState>>
) {
    if (moduleUiState.value.isQueriesSupported) {
        item {
            // The callback is remembered per view model, so recompositions pass the same lambda; a
            // new one is made only when the view model changes.
            QueriesChip(
                selectedQueryUiState.value,
                remember(moduleViewModel) {
                    { event: ModuleViewEvents ->
                        moduleViewModel.updateUiState(event)
                    }
                },
                // total number of queries across all groups
                groupedQueriesUiState.value.run {
                    // Example: groups holding 2 and 3 queries give a count of 5; an empty map
                    // gives 0.
                    if (isNotEmpty()) values.sumOf { it.size } else 0
                }
            )
        }
    }
    // sorting applies only to the tabs placed before the map tab
    if (selectedTabIndex < ModuleViewScreens.MAP.ordinal) {
        item {
            // A null classification id is replaced so the lookup still runs; an id with no sort
            // options gives an empty list through orEmpty.
            val currentClassificationId = GlobalState.currentClassificationId ?: ""
            // Only the sort options marked as selected are passed to the chip.
            SortByChip(
                sortOptions[currentClassificationId]?.filter { it.isSelected }.orEmpty(),
                remember(moduleViewModel) {
                    { event: ModuleViewEvents ->
                        moduleViewModel.updateUiState(event)
                    }
                }
            )
        }
    }
}

/**
 * Draws a title with the theme's button2 style and onSurface color.
 */
@Composable
private fun queriesChipLabel(title: String) {
    ModusText(
        text = title,
        style = ModusTheme.typography.button2,
        color = ModusTheme.colors.onSurface
    )
}
