/*
 * Renders the body of a bottom sheet for picking a base map. It shows a search field above a grid
 * of base map tiles, or a shimmer placeholder while there is nothing to show. Each change to the
 * locally held search text is sent to searchBaseMap. The caller is expected to return the matches
 * as filteredBaseMaps, which is the list the grid renders. The saved selection is read once from
 * user preferences and passed to every tile, together with the shared coroutine scope,
 * halfExpandState and selectBaseMap.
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
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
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

@Composable
fun BaseMapSelectionBottomSheetContent(
    portalBaseMaps: List<BaseMapDisplayItem>,
    filteredBaseMaps: List<BaseMapDisplayItem>,
    isOnline: Boolean,
    halfExpandState: MutableState<Boolean>,
    selectBaseMap: suspend (String) -> Unit,
    searchBaseMap: suspend (String) -> Unit
) {
    // Starting empty matters: together with an empty filteredBaseMaps, an empty query selects the
    // shimmer branch below.
    var searchText by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Stays null until the preference read in the first LaunchedEffect finishes, so tiles first
    // receive no selected id.
    var userSelectedBasemapId by remember { mutableStateOf<String?>(null) }
    val lazyGridState: LazyGridState = rememberLazyGridState()

    // Runs on every recomposition, so it logs each time either list changes.
    info("basemap updated ${filteredBaseMaps.map { it.id }} ${portalBaseMaps.size}")

    // The Unit key runs this once per entry into composition. If the preference is absent, it
    // falls back to BaseMapDisplayItem.DEFAULT_MAP_ID.
    LaunchedEffect(Unit) {
        userSelectedBasemapId = UserPrefUtils.getStringPref("pk_selected_basemap", BaseMapDisplayItem.DEFAULT_MAP_ID)
    }

    // Keyed on searchText, so each keystroke cancels any running search and starts a new one. It
    // also runs once with the empty string on first composition.
    LaunchedEffect(searchText) {
        searchBaseMap(searchText)
    }

    Column(
        modifier = Modifier
            .kmpTestTag("BaseMapSelectionBottomSheetContent")
            .widthIn(
                min = 0.dp,
                max = 665.dp,
            )
            .padding(bottom = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Any width class other than Compact, such as Medium or Expanded, counts as tablet and
        // gets 3 grid columns instead of 2.
        val classExt = calculateWindowSizeClass()
        val widthSizeClass = classExt.widthSizeClass
        val isTablet = widthSizeClass != WindowWidthSizeClass.Compact

        // The search field appears only once the portal list has items. Otherwise a 12dp spacer
        // keeps the same top gap.
        if (portalBaseMaps.isNotEmpty()) {
            SearchField(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp).kmpTestTag("BaseMapSelectionBottomSheetContent_SearchField"),
                enabled = true,
                onValueChange = { searchText = it },
                value = searchText,
                unfocusedBorderColor = ModusTheme.colors.outlineVariant,
                focusedBorderColor = ModusTheme.colors.outlineVariant,
                useM3 = true,
            )
        } else {
            Spacer(Modifier.height(12.dp))
        }

        // The shimmer shows only when there are no results and no query. A query that matches
        // nothing shows an empty grid, so the field stays usable.
        if (filteredBaseMaps.isEmpty() && searchText.isEmpty()) {
            ShimmerLoadingList()
        } else {
            // The wrapper and the grid share one LazyGridState, so both act on the same scroll
            // position.
            LazyGridScrollable(
                lazyGridState = lazyGridState
            ) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(if (isTablet) 3 else 2),
                    modifier = Modifier.background(ModusTheme.colors.background),
                    state = lazyGridState,
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each tile receives the saved id, which may still be null, along with the
                    // callbacks it needs to apply a selection.
                    items(filteredBaseMaps) { item ->
                        BaseMapDisplayItemContent(
                            item,
                            halfExpandState,
                            scope,
                            selectBaseMap,
                            userSelectedBasemapId
                        )
                    }
                }
            }
        }
    }
}
