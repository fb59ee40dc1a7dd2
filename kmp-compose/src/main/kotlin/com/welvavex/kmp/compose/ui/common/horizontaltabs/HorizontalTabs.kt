/*
 * Shows a horizontally scrollable row of tabs, one per display item, or a plain "No Data" text
 * when the list is empty. HorizontalTabs places the private Tabs composable in a top-start Column.
 * Tabs keeps a saveable local index that starts from the caller's selectedTabIndex and follows it
 * when it changes. The highlight, the indicator and the text style all follow selectedTabIndex,
 * while the local index only decides whether a click is reported through onTabClicked.
 */
package com.welvavex.kmp.compose.ui.common.horizontaltabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Text
import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme

@Composable
fun HorizontalTabs(
    displayGroupsDisplayItems: List<DisplayGroupsDisplayItem>,
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    onTabClicked: (DisplayGroupsDisplayItem) -> Unit
) {
    // An empty list never reaches Tabs, so the indicator never indexes into an empty set of tab
    // positions.
    if (displayGroupsDisplayItems.isNotEmpty()) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Tabs(selectedTabIndex, displayGroupsDisplayItems, modifier, onTabClicked)
        }
    } else {
        Text(text = "No Data")
    }
}

@Composable
private fun Tabs(
    selectedTabIndex: Int,
    displayGroupsDisplayItems: List<DisplayGroupsDisplayItem>,
    modifier: Modifier,
    onTabClicked: (DisplayGroupsDisplayItem) -> Unit
) {
    // The initial value is used only on first composition, and rememberSaveable restores it after
    // recreation, so changes from the caller must come through the effect below.
    var tabIndex by rememberSaveable { mutableStateOf(selectedTabIndex) }

    // This LaunchedEffect will update 'tabIndex' when 'selectedTabIndex' changes
    // This handles external changes to the selected tab
    LaunchedEffect(selectedTabIndex) {
        if (tabIndex != selectedTabIndex) {
            tabIndex = selectedTabIndex
        }
    }

    // selectedTabIndex must lie between 0 and the list size minus one, because the indicator looks
    // up tabPositions at that index.
    ScrollableTabRow(
        selectedTabIndex = selectedTabIndex,
        modifier = modifier,
        backgroundColor = Color.Transparent,
        edgePadding = 0.dp,
        indicator = { tabPositions ->
            Box(
                modifier = Modifier
                    .tabIndicatorOffset(tabPositions[selectedTabIndex])
                    .height(4.dp)
                    .background(ModusTheme.colors.surface)
            )
        }
    ) {
        // Each item's list position is its tab index, so the item at selectedTabIndex is drawn as
        // selected.
        displayGroupsDisplayItems.forEachIndexed { index, displayItem ->
            val selected = selectedTabIndex == index
            val selectedColor = ModusTheme.colors.surface

            Tab(
                selected = selected,
                onClick = {
                    if (index != tabIndex) {
                        // The local index changes before the callback runs. Further clicks on this
                        // tab are then ignored until a different tab is clicked or the caller
                        // passes a new selectedTabIndex.
                        tabIndex = index
                        onTabClicked(displayItem)
                    }
                },
                selectedContentColor = selectedColor,
                text = {
                    ModusText(
                        modifier = Modifier.padding(horizontal = 16.dp)
                            .kmpTestTag("attributeDisplayGroup_${displayItem.title}"),
                        text = if (displayItem.itemsCount > 0) {
                            "${displayItem.title} (${displayItem.itemsCount})"
                        } else {
                            // Counts of zero or below show only the title. For example, the title
                            // Specs with 3 items reads "Specs (3)".
                            displayItem.title
                        },
                        style = if (selectedTabIndex == index)
                            ModusTheme.typography.button2
                        else
                            ModusTheme.typography.h6,
                        color = ModusTheme.colors.surface
                    )
                }
            )
        }
    }
}
