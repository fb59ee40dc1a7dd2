/*
 * Renders a bottom-sheet body for picking a base map from a searchable grid. The caller owns both
 * map lists and the two suspend callbacks. Text typed in the search field is passed to
 * searchBaseMap, and the grid shows whatever filteredBaseMaps the caller supplies. Tapping a tile
 * clears the shared halfExpandState flag, updates the locally tracked highlight and calls
 * selectBaseMap. The highlight is seeded once from the stored preference.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.UserPrefUtils
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.module.ui.LazyGridScrollable
import com.welvavex.kmp.compose.ui.content.module.ui.ShimmerLoadingList
import com.welvavex.kmp.util.info

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun BaseMapSelectionBottomSheetContent(
    portalBaseMaps: List<BaseMapDisplayItem>,
    filteredBaseMaps: List<BaseMapDisplayItem>,
    isOnline: Boolean,
    halfExpandState: MutableState<Boolean>,
    selectBaseMap: suspend (id: String) -> Unit,
    searchBaseMap: suspend (text: String) -> Unit
) {
    // Stays null until the preference read below completes, so no tile is highlighted on the first
    // frame. A tap updates it at once, without waiting for selectBaseMap.
    var userSelectedBasemapId by remember { mutableStateOf<String?>(null) }
    var searchText by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val gridState = rememberLazyGridState()

    info("basemap updated ${filteredBaseMaps.map { it.id }.toString()} ${portalBaseMaps.size}")
    // Keyed on Unit, so the stored id is read once each time this content enters composition
    // rather than on every recomposition.
    LaunchedEffect(Unit) {
        userSelectedBasemapId = UserPrefUtils.getStringPref("pk_selected_basemap",
            BaseMapDisplayItem.DEFAULT_MAP_ID)
    }
    // Restarts on each change of searchText and cancels a search call that is still running. It
    // also runs once with the empty string on first composition.
    LaunchedEffect(searchText) {
        searchBaseMap(searchText)
    }
    Column(
        modifier = Modifier
            .kmpTestTag("BaseMapSelectionBottomSheetContent")
            .widthIn(min = 0.dp, max = 665.dp)
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Medium and expanded widths both count as tablet, which gives three grid columns instead
        // of two.
        val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
        // The search field appears only when the full portal list has items. Otherwise the spacer
        // keeps the same top gap.
        if (portalBaseMaps.isNotEmpty()) {
            SearchField(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
                    .kmpTestTag("BaseMapSelectionBottomSheetContent_SearchField"),
                onSearchTextChange = {
                    searchText = it
                },
                searchText = searchText,
                hasRoundedCorners = true
            )
        } else {
            Spacer(modifier = Modifier.height(12.dp))
        }

        // An empty filtered list with no query is treated as still loading. An empty list with a
        // non-empty query, such as a search that matches nothing, shows an empty grid instead of
        // the shimmer.
        if (filteredBaseMaps.isEmpty() && searchText.isEmpty()) {
            ShimmerLoadingList()
        } else {
            // The same gridState goes to both the wrapper and the grid, so they share one scroll
            // position.
            LazyGridScrollable(state = gridState) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(if (isTablet) 3 else 2),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                    modifier = Modifier.background(color = ModusTheme.colors.background),
                    state = gridState,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    items(items = filteredBaseMaps) {
                        MapSelectionItem(
                            id = it.id,
                            displayImage = it.image,
                            displayText = it.title,
                            isSelected = userSelectedBasemapId == it.id,
                            onClick = {
                                halfExpandState.value = false
                                userSelectedBasemapId = it.id ?: BaseMapDisplayItem.DEFAULT_MAP_ID

                                scope.launch {
                                    // Launched in the composition's scope, so the call is
                                    // cancelled if this content leaves composition. A null id
                                    // falls back to the default map, matching the local selection
                                    // set just above.
                                    selectBaseMap(it.id ?: BaseMapDisplayItem.DEFAULT_MAP_ID)
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
