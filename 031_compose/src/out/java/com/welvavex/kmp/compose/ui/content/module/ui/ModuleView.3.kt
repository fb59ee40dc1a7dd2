/*
 * Renders the module screen's filter bar from state flows collected from ModuleViewModel,
 * recomposing when any of them emits. The GIS-support flag picks the branch. With support, only a
 * chip for the selected query shows, and only once a saved GIS query exists. Without it, tabs up
 * to MAP get an icon button and a lazily built row of filter content. User actions go back to the
 * view model through raiseEvent.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

// Shows the saved-query chip when GIS queries are supported, otherwise the all-filters icon
// followed by a horizontal row of filter content.
@Composable
private fun AllFilterBar(moduleViewModel: ModuleViewModel, selectedTabIndex: Int) {
    val selectedQueryUiState = moduleViewModel.selectedQueryUiState.collectAsState()
    val sortOptions = moduleViewModel.sortOptionsMapUiState
    val moduleUiState by moduleViewModel.uiState.collectAsState()

    val queriesUiState by moduleViewModel.queriesUiState.collectAsState()
    val groupedQueriesUiState by moduleViewModel.groupedQueriesUiState.collectAsState()

    // Only saved GIS queries (those with a real id) make the chip visible
    val showSavedFilterChip by derivedStateOf {
        // Example: GIS queries with ids -1 and 7 give a count of 1, so the chip shows; a list
        // holding only id -1 hides it.
        queriesUiState.queryStateList.count { it.isGisQuery && it.queryId != -1L } > 0
    }

    // When support is on, selectedTabIndex is ignored, and nothing is drawn until a saved GIS
    // query exists.
    if (moduleUiState.isGisQueriesSupported) {
        if (showSavedFilterChip) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The bound raiseEvent reference lets the chip send events without holding the
                // view model.
                QueriesChip(selectedQueryUiState.value, moduleViewModel::raiseEvent)
            }
        }
    } else {
        // The ordinal comparison shows the bar for MAP and every tab declared before it, and draws
        // nothing for later tabs.
        if (selectedTabIndex <= ModuleViewScreens.MAP.ordinal) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                IconButton(
                    onClick = { moduleViewModel.raiseEvent(ModuleViewEvents.AllFiltersIconEvent) },
                    modifier = Modifier.kmpTestTag("AllFilterIcon")
                ) {
                    AllFilterBarIconContent(moduleViewModel)
                }
                LazyRow(contentPadding = PaddingValues(horizontal = 5.dp)) {
                    // Passing the row's LazyListScope as this lets the helper add items directly
                    // to the row.
                    AllFilterBarLazyContent(
                        selectedTabIndex,
                        moduleUiState,
                        selectedQueryUiState.value,
                        moduleViewModel,
                        groupedQueriesUiState,
                        sortOptions,
                        this
                    )
                }
            }
        }
    }
}
