/*
 * Shows a searchable, two-level list inside a modal bottom sheet, driven by the sheet state a
 * delegate publishes. BottomSheetHost reads that state and, while it is non-null, opens the sheet
 * with a title header and GenericSearchableBottomSheet. That composable filters the items by the
 * search text and hands them to ExpandableListContent, and it also owns the map of which parents
 * are expanded. The close button, a dismiss request from outside and an item selection all close
 * the sheet through the same dismiss lambda, which runs on the caller's coroutine scope.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.common.ExpandableHeaderItemView
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.BottomSheetDelegate
import com.welvavex.kmp.compose.ui.content.BottomSheetItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun BottomSheetHost(
    delegate: BottomSheetDelegate,
    scope: CoroutineScope,
    onDismiss: () -> Unit = {}
) {
    // Reading value during composition makes the host recompose whenever the delegate sets or
    // clears its state; null means no sheet is shown.
    val state = delegate.sheetState.value
    // skipPartiallyExpanded = true makes the sheet open straight to full height with no
    // half-expanded stop, and remember keeps the same state object across recompositions.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Hiding the sheet is a suspending animation, so dismissal is launched as a coroutine on the
    // given scope; each of the three dismiss paths calls this lambda.
    val dismissSheet = {
        scope.launch {
            hideSheetAndDismiss(sheetState, delegate, onDismiss)
        }
    }

    if (state != null) {
        ModalBottomSheet(
            onDismissRequest = { dismissSheet() },
            modifier = Modifier
                .statusBarsPadding()
                .displayCutoutPadding(),
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
            scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
            dragHandle = {
                BottomSheetHeader(
                    title = state.title,
                    onDismissSheet = { dismissSheet() }
                )
            },
            contentWindowInsets = { ModalBottomSheetWindowInsetsHack.current }
        ) {
            // On selection the state's own callback runs first and the sheet is dismissed
            // afterwards, so the handler sees the chosen item before dismissal starts.
            GenericSearchableBottomSheet(
                items = state.items,
                includeDividers = state.includeDividers,
                onItemSelected = { item ->
                    state.onItemSelected(item)
                    dismissSheet()
                }
            )
        }
    }
}

@Composable
fun GenericSearchableBottomSheet(
    items: List<BottomSheetItem>,
    includeDividers: Boolean,
    onItemSelected: (BottomSheetItem) -> Unit
) {
    var searchText by remember { mutableStateOf("") }
    // The map is keyed by item id, and a missing key counts as collapsed; it lives here rather
    // than in the list so that expansion survives changes to the filter.
    val expandedItems = remember { mutableStateMapOf<String, Boolean>() }

    // The filter is recomputed only when searchText or items change. A blank query, whether empty
    // or whitespace, returns the list unchanged. Otherwise a parent is kept if its own label or
    // any sub-item label contains the text, ignoring case, and it is kept with all of its
    // sub-items, not just the matching ones.
    val filteredItems = remember(searchText, items) {
        if (searchText.isBlank()) {
            items
        } else {
            items.filter {
                // For a parent with null subItems the safe call yields null, which is not equal to
                // true, so such a parent can match only on its own label.
                it.label.contains(searchText, ignoreCase = true) || 
                it.subItems?.any { sub -> sub.label.contains(searchText, ignoreCase = true) } == true
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxHeight()
            .background(ModusTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The field is controlled: it shows searchText and reports each edit through the lambda,
        // which updates the state and triggers refiltering.
        SearchField(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            searchHint = "Search...",
            onSearchTextChange = { searchText = it },
            searchText = searchText
        )

        ExpandableListContent(
            items = filteredItems,
            expandedItems = expandedItems,
            includeDividers = includeDividers,
            onItemSelected = onItemSelected
        )
    }
}

@Composable
fun BottomSheetHeader(title: String, onDismissSheet: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surfaceContainerLowest)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title all the width left over after the close button, so the
            // title is centred within that remaining space rather than across the whole row.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                ModusText(
                    text = title,
                    style = ModusTheme.typography.h5,
                    color = ModusTheme.colors.onSurface,
                )
            }
            IconButton(
                onClick = onDismissSheet
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = null
                )
            }
        }
        HorizontalDivider(
            thickness = Dp.Hairline,
            color = ModusTheme.colors.modusDividerColor
        )
    }
}

@Composable
fun ExpandableListContent(
    items: List<BottomSheetItem>,
    expandedItems: SnapshotStateMap<String, Boolean>,
    includeDividers: Boolean,
    onItemSelected: (BottomSheetItem) -> Unit
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize()
    ) {
        // Each parent becomes one lazy item keyed by its id, so ids must be unique across the
        // list; a parent's children are drawn inside that same item rather than as separate lazy
        // items.
        items.forEach { parent ->
            item(key = parent.id) {
                Column {
                    if (parent.subItems.isNullOrEmpty()) {
                        // No children, render as a flat item
                        CommonListItemView(
                            text = parent.label,
                            leftImageResource = parent.iconRes,
                            onClick = { onItemSelected(parent) },
                            includeDividers = includeDividers
                        )
                    } else {
                        // Comparing with true treats an absent entry as collapsed. The toggle
                        // below turns an absent entry into false and then flips it, so the first
                        // tap on a parent expands it.
                        val isExpanded = expandedItems[parent.id] == true
                        // Parent has children, render expandable header
                        ExpandableHeaderItemView(
                            text = parent.label,
                            isExpanded = isExpanded,
                            includeDividers = includeDividers,
                            onToggleExpand = { expandedItems[parent.id] = !(expandedItems[parent.id] ?: false) },
                        )

                        // Children
                        AnimatedVisibility(visible = expandedItems[parent.id] == true) {
                            Column {
                                // subItems can be used without a null check here because
                                // isNullOrEmpty returned false for it in this branch.
                                parent.subItems.forEach { child ->
                                    CommonListItemView(
                                        text = child.label,
                                        leftImageResource = child.iconRes,
                                        onClick = { onItemSelected(child) },
                                        includeDividers = includeDividers
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
