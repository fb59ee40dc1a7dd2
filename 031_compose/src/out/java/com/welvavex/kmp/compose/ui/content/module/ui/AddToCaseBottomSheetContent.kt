/*
 * Renders a bottom sheet in which the user searches a list of domain items and picks one. The
 * search text lives in local Compose state, and each edit recomposes the list, which is then
 * filtered against that text. Clicking an entry passes that display item to the caller through
 * onDomainItemSelected. The other row callbacks are given no-op lambdas.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState

/**
 * The list comes from state.domainItemList, and the only action taken on an entry is reporting it
 * through onDomainItemSelected.
 */
@Composable
fun AddToCaseBottomSheetContent(
    state: DomainItemListViewState,
    onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
    onOptionMenuCloseClick: () -> Unit,
) {
    // Held with remember, so the query survives recomposition but starts over whenever this
    // composable leaves and re-enters composition.
    var searchText by remember { mutableStateOf("") }

    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier.fillMaxSize()
            .kmpTestTag("AddToCaseBottomSheetContent"),
    ) {
        // The inner column's width is capped at 665dp, with 16dp padding inside that cap, so on
        // wide screens the content stays narrow and aligned to the start.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.widthIn(0.dp, 665.dp).padding(16.dp)
                .kmpTestTag(tagValue = "AddToCaseBottomSheetContentContentContainer"),
        ) {
            // Every keystroke writes searchText, which recomposes the lazy content below and
            // reruns the filter with the new query.
            SearchField(
                modifier = Modifier.fillMaxWidth().kmpTestTag(tagValue = "AddToCaseBottomSheetContentSearchField"),
                isEnabled = true,
                searchText = searchText,
                backgroundColor = ModusTheme.colors.onTertiary,
                textColor = ModusTheme.colors.tertiary,
                onSearchTextChange = { searchText = it },
                singleLine = true
            )

            val listScrollState = rememberScrollState()

            // Two scroll states are supplied here: a remembered LazyListState, and a separate
            // ScrollState wired in through the vertical scrollable modifier.
            LazyListScrollable(
                state = rememberLazyListState(),
                modifier = Modifier.scrollable(
                    state = listScrollState,
                    orientation = Orientation.Vertical
                ),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Only items matching the current search text are listed
                val domainItemList = state.domainItemList.filter { it.doesMatchSearchQuery(searchText) }
                // Each filtered entry becomes one row; tag count, delete and navigation callbacks
                // do nothing, and the quick-action config always has empty icon, MIME type and tag
                // lists.
                items(domainItemList) { domainItemDisplayItem ->
                    DomainItemListItem(
                        domainItemListDisplayItem = domainItemDisplayItem,
                        onClicked = { onDomainItemSelected(it) },
                        getTagCount = {},
                        onDelete = {},
                        navigateTo = {},
                        getQuickActionConfig = {
                            QuickActionConfig(
                                icons = listOf(),
                                attachmentMimeTypes = emptyList(),
                                tags = listOf()
                            )
                        }
                    )
                }
            }
        }
    }
}
