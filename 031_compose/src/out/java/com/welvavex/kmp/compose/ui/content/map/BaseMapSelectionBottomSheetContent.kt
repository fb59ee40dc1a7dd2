/*
 * Renders the body of a bottom sheet where users search for a base map and pick one. It shows a
 * search field, then either a shimmer placeholder or a grid of base map items. The search text is
 * kept in local state, and each change re-runs an effect that hands the text to searchBaseMap. The
 * grid shows filteredBaseMaps as given and does no filtering of its own. Each grid item receives
 * the shared coroutine scope, the half-expand state and the suspend selectBaseMap callback.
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.module.ui.LazyGridScrollable
import com.welvavex.kmp.compose.ui.content.module.ui.ShimmerLoadingList
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.kmp.util.info

/**
 * Content displayed in the bottom sheet when users select a base map.
 *
 * @param portalBaseMaps List of available base maps for bottom sheet usage
 * @param filteredBaseMaps List of available base maps for search filter
 * @param halfExpandState State to control if the bottom sheet should be half-expanded
 * @param userSelectedBasemapId ID of the user-selected base map
 * @param selectBaseMap Callback invoked when a base map is selected
 * @param searchBaseMap Callback invoked with the current search text whenever it changes
 */
@Suppress("LongParameterList")
@Composable
fun BaseMapSelectionBottomSheetContent(
    portalBaseMaps: List<BaseMapDisplayItem>,
    filteredBaseMaps: List<BaseMapDisplayItem>,
    halfExpandState: MutableState<Boolean>,
    userSelectedBasemapId: String?,
    selectBaseMap: suspend (String) -> Unit,
    searchBaseMap: suspend (String) -> Unit,
) {
    // Remembered, so the query survives recomposition but starts empty each time this content
    // enters composition.
    val searchText = remember { mutableStateOf("") }
    // This scope is handed to every item, and any work launched in it is cancelled when this
    // content leaves composition.
    val scope = rememberCoroutineScope()
    // The same grid state goes to the scroll wrapper and to the grid, so both track one scroll
    // position.
    val state = rememberLazyGridState()
    // Runs on every recomposition, not only when the lists change.
    info("basemap updated ${filteredBaseMaps.map { it.id }} ${portalBaseMaps.size}")
    // Keyed on the text, so each edit cancels a search call that is still running and starts a new
    // one. It also fires once with the empty query on first composition.
    LaunchedEffect(searchText.value) {
        searchBaseMap(searchText.value)
    }
    Column(
        modifier = Modifier
            .kmpTestTag("BaseMapSelectionBottomSheetContent")
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Any width class other than Compact counts as a tablet, which gives 3 grid columns
        // instead of 2.
        val isTablet =
            calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
        // The search field appears only once portal base maps exist. Otherwise a 12 dp spacer
        // keeps the top gap.
        if (portalBaseMaps.isNotEmpty()) {
            SearchField(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
                    .kmpTestTag("BaseMapSelectionBottomSheetContent_SearchField"),
                enabled = true,
                value = searchText.value,
                onValueChange = { searchText.value = it },
                borderColor = ModusTheme.colors.outlineVariant,
                focusedBorderColor = ModusTheme.colors.outlineVariant,
                showClearIcon = true,
            )
        } else {
            Spacer(Modifier.height(12.dp))
        }
        // An empty list with an empty query shows the shimmer. An empty list with a typed query
        // shows an empty grid instead, so a search with no results does not look like loading.
        if (filteredBaseMaps.isEmpty() && searchText.value.isEmpty()) {
            ShimmerLoadingList()
        } else {
            LazyGridScrollable(state = state) {
                LazyVerticalGrid(
                    modifier = Modifier.background(ModusTheme.colors.background),
                    columns = GridCells.Fixed(if (isTablet) 3 else 2),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    state = state,
                ) {
                    items(filteredBaseMaps) {
                        // Each item gets the selected id so it can tell whether it is the current
                        // one, and it gets the scope to run the suspend callback.
                        BaseMapItem(
                            item = it,
                            currentBaseMapId = userSelectedBasemapId,
                            halfExpandState = halfExpandState,
                            scope = scope,
                            selectBaseMap = selectBaseMap,
                        )
                    }
                }
            }
        }
    }
}
