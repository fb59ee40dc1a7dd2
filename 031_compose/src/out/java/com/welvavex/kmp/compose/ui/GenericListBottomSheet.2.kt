/*
 * Shows a modal, searchable, two-level list of BottomSheetItem entries driven by a
 * BottomSheetDelegate. BottomSheetHost reads the delegate's current config and, when one is
 * present, opens a ResponsiveBottomSheetDialog holding GenericSearchableBottomSheet. That sheet
 * filters the items by a search string and hands the result to ExpandableListContent. Expansion
 * flags for parent rows live in a SnapshotStateMap keyed by item id, owned by the searchable sheet
 * so they outlast filtering. Selection and dismissal both end in one handler that hides the sheet,
 * dismisses the delegate and then calls the outer callback, in that order.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders a bottom sheet based on the state of the provided delegate.
 *
 * This component handles:
 * - Rendering the ResponsiveBottomSheetDialog based on delegate state
 * - Displaying GenericSearchableBottomSheet with the current items
 * - Handling item selection and dismissal events
 *
 * @param delegate The BottomSheetDelegate managing the sheet state
 * @param scope Scope in which the sheet is hidden on dismissal
 * @param onDismiss Callback invoked when the sheet is dismissed
 */
 @Composable
 fun BottomSheetHost(
     delegate: BottomSheetDelegate,
     scope: CoroutineScope,
     onDismiss: () -> Unit = {}
 ) {
     // A null config renders nothing, so the sheet is on screen only while the delegate holds a
     // config.
     val config = delegate.sheetState.value
     // skipPartiallyExpanded = true makes the sheet open straight to full height instead of
     // stopping at a half-expanded state.
     val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

     // hide() suspends until the hide animation ends, so delegate.dismiss() and onDismiss() run
     // only after the sheet has finished animating out. Each call launches a new coroutine in the
     // given scope.
     val handleDismiss = {
         scope.launch {
             sheetState.hide()
             delegate.dismiss()
             onDismiss()
         }
     }

     config?.let { c ->
         ResponsiveBottomSheetDialog(
             isVisible = true,
             sheetState = sheetState,
             title = c.title,
             onDismissRequest = { handleDismiss() }
         ) {
             // On selection the config's own callback runs first and the shared dismissal second,
             // so the caller gets the chosen item before the sheet closes.
             GenericSearchableBottomSheet(
                 items = c.items,
                 includeDividers = c.includeDividers,
                 onItemSelected = { item ->
                     c.onItemSelected(item)
                     handleDismiss()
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
     // The query and the expansion map are remembered here rather than in the list, so both
     // persist while the filtered list changes.
     var searchText by remember { mutableStateOf("") }
     // Keys are item ids, and a missing key counts as collapsed.
     val expandedItems = remember { mutableStateMapOf<String, Boolean>() }

     // This is recomputed only when the query or the items list changes. A blank or
     // whitespace-only query returns the list unchanged. For example, the query "ban" keeps a
     // parent labelled "Fruit" whose sub-item is "Banana", and that parent is kept with all of its
     // sub-items, not only the matching one.
     val filteredData = remember(searchText, items) {
         if (searchText.isBlank()) items else {
             items.filter { item ->
                 item.label.contains(searchText, ignoreCase = true) ||
                         item.subItems?.any { it.label.contains(searchText, ignoreCase = true) } == true
             }
         }
     }

     Column(
         Modifier.fillMaxHeight().background(ModusTheme.colors.surface)
     ) {
         // Each keystroke writes searchText, which re-runs the filter above on the next
         // recomposition.
         SearchField(
             Modifier.fillMaxWidth().padding(16.dp),
             true,
             "Search...",
             { newValue -> searchText = newValue },
             searchText
         )

         // Flags for parents that the filter hides stay in the map, so such a parent reappears in
         // the expansion state it had.
         ExpandableListContent(
             items = filteredData,
             expandedItems = expandedItems,
             includeDividers = includeDividers,
             onItemSelected = onItemSelected
         )
     }
 }

@Composable
fun BottomSheetHeader(
    title: String,
    onDismissSheet: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surfaceContainerLowest)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title all the width the close button leaves, so the title is
            // centred in that space rather than across the full row.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                ModusText(
                    text = title,
                    style = ModusTheme.typography.h5,
                    color = ModusTheme.colors.onSurface
                )
            }

            IconButton(onClick = onDismissSheet) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close"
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
    // The scroll position is remembered across recompositions, including those caused by
    // filtering.
    val listState = rememberLazyListState()
    LazyListScrollable(
        modifier = Modifier.fillMaxSize(),
        state = listState
    ) {
        // Each parent becomes one lazy item keyed by its id. Duplicate ids would also share a
        // single expansion flag in the map.
        items.forEach { parent ->
            item(key = parent.id) {
                Column {
                    // A parent with null or empty subItems is a directly selectable row. Otherwise
                    // it is a header that only toggles expansion and is never passed to
                    // onItemSelected itself.
                    if (parent.subItems.isNullOrEmpty()) {
                        CommonListItemView(
                            label = parent.label,
                            icon = parent.iconRes,
                            includeDivider = includeDividers,
                            onClick = { onItemSelected(parent) }
                        )
                    } else {
                        // Clicking the header flips the flag, treating an absent entry as false,
                        // so the first click expands the parent.
                        ExpandableHeaderItemView(
                            label = parent.label,
                            isExpanded = expandedItems[parent.id] == true,
                            includeDivider = includeDividers,
                            onHeaderClick = { expandedItems[parent.id] = !(expandedItems[parent.id] ?: false) }
                        )
                        // The sub-rows sit inside the same lazy item as their header, so the
                        // header and its sub-rows scroll as one entry while the sub-rows animate
                        // in and out.
                        AnimatedVisibility(visible = expandedItems[parent.id] == true) {
                            Column {
                                // Selecting a sub-row passes the sub-item itself, not its parent,
                                // to onItemSelected.
                                parent.subItems?.forEach { sub ->
                                    CommonListItemView(
                                        label = sub.label,
                                        icon = sub.iconRes,
                                        includeDivider = includeDividers,
                                        onClick = { onItemSelected(sub) }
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
