/*
 * Shows a bottom sheet for picking one domain item, with a header that can close the sheet and a
 * search field above the item list. The search text lives only inside this composable. Each
 * keystroke updates it, which recomposes the list and filters state.domainItemList again. Tapping
 * an item passes it to onDomainItemSelected, and the header's close control calls
 * onOptionMenuCloseClick. The caller decides what either action does, such as dismissing the
 * sheet.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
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
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * The caller owns the item list and both callbacks. Only the search query is held here, so the
 * sheet never changes state itself.
 */
@Composable
fun AddToCaseBottomSheetContent(
    state: DomainItemListViewState,
    onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
    onOptionMenuCloseClick: () -> Unit
) {
    // The query is remembered, so it survives recompositions. It starts empty each time the sheet
    // enters composition again.
    var searchText by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().kmpTestTag( "AddToCaseBottomSheetContent",)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().kmpTestTag( "AddToCaseBottomSheetContentTitleContainer")
        ) {
            // The close control forwards straight to the caller's callback and does no local
            // cleanup.
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.case_select_case),
                showClose = true,
                onClose = onOptionMenuCloseClick
            )
        }
        // widthIn is applied before padding, so the 16.dp padding sits inside the 665.dp cap. For
        // example, the content area is at most 665 - 2 × 16 = 633.dp wide.
        Column(
            modifier = Modifier.widthIn(
                min = 0.dp,
                max = 665.dp
            ).padding(16.dp).kmpTestTag( "AddToCaseBottomSheetContentContentContainer"),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SearchField(
                modifier = Modifier.fillMaxWidth().kmpTestTag( "AddToCaseBottomSheetContentSearchField"),
                onSearchTextChange = {
                    searchText = it
                },
                searchText = searchText
            )

            // The scrollable modifier gets its own ScrollState, separate from lazyListState. Both
            // are remembered, so neither resets when the query changes.
            val listScrollState = rememberScrollState()
            val lazyListState = rememberLazyListState()
            LazyListScrollable(
                modifier = Modifier.scrollable(
                    state = listScrollState,
                    orientation = Orientation.Vertical
                ),
                state = lazyListState,
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = {
                    val filteredItems =
                        state.domainItemList.filter {
                            // Filtering happens inside the content lambda and reads searchText. A
                            // query change therefore rebuilds the visible items without touching
                            // the caller's list.
                            it.doesMatchSearchQuery(searchText)
                        }

                    items(filteredItems) {
                        // Only selection reaches the caller. Map, 3D model and event actions get
                        // empty handlers, and the quick action config is built from three empty
                        // lists.
                        DomainItemListItem(
                            domainItemDisplayItem = it,
                            onDomainItemSelectEvent = { item -> onDomainItemSelected(item) },
                            onViewOnMap = {},
                            onView3dModels = {},
                            onRaiseEvents = {},
                            getQuickActionConfig = {
                                QuickActionConfig(emptyList(), emptyList(), emptyList())
                            }
                        )

                    }
                }
            )
        }
    }
}
