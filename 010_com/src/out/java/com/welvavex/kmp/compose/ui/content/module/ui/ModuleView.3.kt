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
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

// Filter row of the module view: a saved-query chip when GIS queries are supported and a saved
// GIS query exists, otherwise (up to the map tab) a filter icon followed by a lazy row of filters.
@Composable
private fun AllFilterBar(
    moduleViewModel: ModuleViewModel,
    selectedTabIndex: Int
) {
    // Kept as a State rather than delegated because AllFilterBarTabs takes the State object
    // itself.
    val selectedQueryUiState = moduleViewModel.selectedQueryUiState.collectAsState()
    val sortOptions = moduleViewModel.sortOptionsMapUiState
    val moduleUiState by moduleViewModel.uiState.collectAsState()
    val queriesUiState by moduleViewModel.queriesUiState.collectAsState()
    val showSavedFilterChip by derivedStateOf {
        // Only GIS queries whose queryId is not -1L count, so any number of entries with -1L alone
        // never show the chip.
        queriesUiState.queryStateList.count { it.isGisQuery && it.queryId != -1L } > 0
    }
    // When GIS queries are supported, the filter icon and lazy row never appear on any tab;
    // without a saved query the bar is empty.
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
                QueriesChip(selectedQueryUiState.value, moduleViewModel::raiseEvent)
            }
        }
    } else if (selectedTabIndex <= ModuleViewScreens.MAP.ordinal) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            IconButton(onClick = { moduleViewModel.raiseEvent(ModuleViewEvents.AllFiltersIconEvent) },
                modifier = Modifier.kmpTestTag("AllFilterIcon")) {
                AllFilterIconContent(moduleViewModel)
            }
            // Passing the LazyListScope lets AllFilterBarTabs add its own items to this row.
            LazyRow(contentPadding = PaddingValues(horizontal = 5.dp), content = {
                AllFilterBarTabs(
                    selectedTabIndex,
                    moduleUiState,
                    selectedQueryUiState,
                    moduleViewModel,
                    sortOptions,
                    this
                )
            })
        }
    }
}
