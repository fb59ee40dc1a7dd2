/*
 * Shows a horizontally scrollable row of tabs built from a list of display groups, or a "No Data"
 * text when the list is empty. HorizontalTabs handles the empty case and hands everything else to
 * the private Tabs, which draws the row, its indicator and the labels. Which tab looks selected
 * comes from the caller's selectedTabIndex. A local saved index only filters repeated clicks, and
 * it is copied from the caller's index whenever that index changes.
 */
package com.welvavex.kmp.compose.ui.common.horizontaltabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme

@Composable
fun HorizontalTabs(
    displayGroupsDisplayItems: List<DisplayGroupsDisplayItem>,
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    onTabClicked: (DisplayGroupsDisplayItem) -> Unit
) {
    // The indicator looks up tab positions by selectedTabIndex, so it needs at least one tab to
    // index into.
    if (displayGroupsDisplayItems.isNotEmpty()) {
        Column {
            Tabs(
                selectedTabIndex = selectedTabIndex,
                displayGroupsDisplayItems = displayGroupsDisplayItems,
                modifier = modifier,
                onTabClicked = onTabClicked
            )
        }
    } else {
        Text("No Data")
    }
}

@Composable
private fun Tabs(
    selectedTabIndex: Int,
    displayGroupsDisplayItems: List<DisplayGroupsDisplayItem>,
    modifier: Modifier,
    onTabClicked: (DisplayGroupsDisplayItem) -> Unit
) {
    // Locally tracked tab index, kept in sync with the externally selected index
    var tabIndex by rememberSaveable { mutableStateOf(selectedTabIndex) }
    // Runs again only when the caller's index changes. Copying it into tabIndex means a tab
    // clicked earlier can report clicks again once the caller has moved the selection elsewhere.
    LaunchedEffect(selectedTabIndex) {
        if (tabIndex != selectedTabIndex) {
            tabIndex = selectedTabIndex
        }
    }
    // The highlight and the indicator follow selectedTabIndex, not tabIndex, so they move only
    // when the caller passes a new index. That index must lie between 0 and the item count minus
    // 1.
    ScrollableTabRow(
        selectedTabIndex = selectedTabIndex,
        modifier = modifier,
        backgroundColor = Color.Transparent,
        edgePadding = 0.dp,
        indicator = {
            Box(
                modifier = Modifier
                    .tabIndicatorOffset(it[selectedTabIndex])
                    .height(4.dp)
                    .background(
                        color = ModusTheme.colors.surface
                    )
            )
        },
    ) {
        // A positive count is appended to the label: "Open" with itemsCount 3 shows "Open (3)",
        // while 0 shows just "Open". The selected tab uses the button2 style and the others use
        // h6.
        displayGroupsDisplayItems.forEachIndexed { index, displayItem ->
            Tab(
                selectedContentColor = ModusTheme.colors.surface,
                selected = selectedTabIndex == index,
                onClick = {
                    if (index != tabIndex) {
                        // A tap on the tab already held in tabIndex does nothing. For example,
                        // with tabIndex 1, tapping index 1 is ignored, while tapping 2 stores 2
                        // and reports the item at index 2.
                        tabIndex = index
                        onTabClicked(displayItem)
                    }
                },
                text = {
                    ModusText(
                        text = if (displayItem.itemsCount > 0) "${displayItem.title} (${displayItem.itemsCount})" else displayItem.title,
                        style = if (selectedTabIndex == index) ModusTheme.typography.button2 else ModusTheme.typography.h6,
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = ModusTheme.colors.surface
                    )
                },
            )
        }
    }
}
