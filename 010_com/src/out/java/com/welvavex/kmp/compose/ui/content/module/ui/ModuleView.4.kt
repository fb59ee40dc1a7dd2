/*
 * Builds the bottom of the module screen in Compose: the filter and sort chips and the bottom
 * navigation bar, plus a preview that draws ModuleView from sample states. Tabs are identified by
 * ModuleViewScreens ordinals, and getBottomBarItems picks the tab set for compact or wide layouts.
 * BottomBarView turns that set into a NavigationBar and, once the bar is drawn, calls
 * onTabSelected to move the selection onto a tab that the layout shows. The chips turn query and
 * sort state into a label and send ModuleViewEvents through the onClickEvent callback passed in.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipBackgroundBlue
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.ui.common.BottomNavigationItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.jetbrains.compose.ui.tooling.preview.PreviewParameter

private var hasNavigatedToSavedFilters = false

/**
 * Renders ModuleView once for each ModuleViewUiState that ModuleViewUiStateProvider supplies, with
 * a no-op event handler and an empty activityList slot, so nothing in the preview reacts to input.
 */
@Preview
@Composable
internal fun ModuleViewPreview(
    modifier: Modifier = Modifier,
    @PreviewParameter(
        provider = ModuleViewUiStateProvider::class
    ) moduleViewUiState: ModuleViewUiState
) {
    // DimenProvider and BoxWithConstraints wrap ModuleView here so it has the same surroundings as
    // at runtime; getWindowSizeClass is called inside BoxWithConstraints.
    DimenProvider {
        BoxWithConstraints {
            ModuleView(
                modifier = modifier,
                windowSizeClass = getWindowSizeClass(),
                moduleViewUiState = moduleViewUiState,
                onEvent = { },
                activityList = {

                }
            )
        }
    }
}

/**
 * Shows the active query as a chip: tapping the chip body sends QueryChipClickEvent, and the close
 * icon sends ClearAllFiltersEvent only while a query id other than 0 is set.
 */
@Composable
private fun QueriesChip(selectedQueryUiState: QueryState, onClickEvent: (ModuleViewEvents) -> Unit) {
    // The order of cases matters, because a GIS query with id -1 would also match the second case.
    // For example, title "Open" with count 5 gives "Open (5)" for a GIS query and "(5) Open" for
    // any other query, while a GIS query with id -1 shows only the saved-filter string.
    val title = when {
        (selectedQueryUiState.isGisQuery() && selectedQueryUiState.queryId == -1L) -> "${text(SharedRes.strings.saved_filter)}"
        selectedQueryUiState.isGisQuery() -> "${selectedQueryUiState.title} (${selectedQueryUiState.count})"
        else -> "(${selectedQueryUiState.count}) ${selectedQueryUiState.title}"
    }
    AssistChip(
        modifier = Modifier.padding(horizontal = 2.dp),
        onClick = remember(onClickEvent) { { onClickEvent(ModuleViewEvents.QueryChipClickEvent) } },
        shape = RoundedCornerShape(25.dp),
        label = {
            Text(
                text = title,
                style = MaterialTheme.typography.labelLarge,
            )
        },
        trailingIcon = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With id 0 the icon is drawn without its own click handler, so it looks the same
                // but sends no ClearAllFiltersEvent; indication = null in the clickable branch
                // turns off the ripple on the small icon.
                if (selectedQueryUiState.queryId != 0L) {
                    Icon(
                        modifier = Modifier
                            .padding(start = 2.dp)
                            .size(16.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                enabled = true,
                                onClick = remember(onClickEvent) { { onClickEvent(ModuleViewEvents.ClearAllFiltersEvent) } },
                            ),
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Delete Chip",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                } else {
                    Icon(
                        modifier = Modifier.padding(start = 2.dp).size(16.dp),
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Delete Chip",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        },
        colors = AssistChipDefaults.assistChipColors(
            containerColor = filterChipBackgroundBlue,
            labelColor = filterChipText,
        ),
        elevation = AssistChipDefaults.elevatedAssistChipElevation(0.dp),
    )
}

/**
 * Builds the sort chip from the chosen sort options; only a single option gets a direction arrow.
 */
@Composable
private fun SortByChip(selectedSortOptions: List<SortOptionsListState>, onClickEvent: (ModuleViewEvents) -> Unit) {
    val count = selectedSortOptions.size
    // Destructures the label and an optional direction. Three options give "sort_by (3)" and null;
    // one option gives its displayName and its isAscending flag; an empty list reaches else and
    // also shows the label with "(1)" and no direction.
    val (sortOption, isAscending) = when {
        count > 1 -> "${text(SharedRes.strings.sort_by)} ($count)" to null
        count == 1 -> selectedSortOptions.first().displayName to selectedSortOptions.first().isAscending
        else -> "${text(SharedRes.strings.sort_by)} (1)" to null
    }
    AssistChip(
        modifier = Modifier.padding(horizontal = 2.dp),
        onClick = remember(onClickEvent) { { onClickEvent(ModuleViewEvents.SortByChipEvent) } },
        shape = RoundedCornerShape(25.dp),
        label = {
            Text(
                text = sortOption,
                style = MaterialTheme.typography.labelLarge,
            )
        },
        leadingIcon = {
            isAscending?.let {
                // This is reached only when isAscending is non-null, that is, for a single sort
                // option: true gives an up arrow and false a down arrow.
                val icon = if (it) Icons.Default.ArrowUpward else Icons.Default.ArrowDownward
                Icon(icon, contentDescription = "fi_sort_by", Modifier.size(16.dp))
            }
        },
        trailingIcon = {
            Icon(Icons.Default.Close, contentDescription = "Delete Chip", Modifier.size(16.dp))
        },
        colors = AssistChipDefaults.assistChipColors(
            containerColor = filterChipBackgroundBlue,
            labelColor = filterChipText,
        ),
        elevation = AssistChipDefaults.elevatedAssistChipElevation(0.dp),
    )
}

/**
 * Draws the navigation bar for the given layout size and reports taps as tab ids, which are
 * ModuleViewScreens ordinals, through onTabSelected.
 */
@Composable
private fun BottomBarView(
    appName: String,
    selectedItemIndex: Int,
    isCompactScreen: Boolean,
    selectionEnabled: Boolean = true,
    isDocumentsSupported: Boolean,
    onTabSelected: (Int) -> Unit
) {
    val items = getBottomBarItems(isCompactScreen)
    val bottomBarItems = if (isDocumentsSupported) {
        items
    } else {
        // The documents tab is dropped after the size-based filter, so a compact bar without
        // documents keeps three tabs and a wide one keeps two.
        items.filterNot { it.id == ModuleViewScreens.DOCUMENTS.ordinal }
    }
    NavigationBar(
        modifier = Modifier.shadow(8.dp),
        containerColor = ModusTheme.colors.surface.copy(alpha = 0.99f),
    ) {
        bottomBarItems.forEach {
            // Selection is matched by id and not by position in the list, because the filtered
            // list no longer lines up with the ordinals.
            val isSelected = it.id == selectedItemIndex
            NavigationBarItem(
                selected = isSelected,
                onClick = { onTabSelected(it.id) },
                alwaysShowLabel = true,
                icon = {
                    Icon(
                        painter = if (isSelected) it.selectedIcon else it.unselectedIcon,
                        contentDescription = "${appName}${it.label}",
                    )
                },
                enabled = selectionEnabled,
                label = { Text(it.label) },
            )
        }
    }
    // Move to a tab that exists for the current screen size
    if (isCompactScreen) {
        // These calls run directly in composition, not inside an effect, so they repeat on each
        // recomposition in which the condition still holds. On compact screens split view does not
        // exist, so it maps to the activities tab.
        if (selectedItemIndex == ModuleViewScreens.SPLIT_VIEW.ordinal)
            onTabSelected(ModuleViewScreens.ACTIVITIES.ordinal)
    } else {
        // On wide screens activities and map are hidden, so both map to split view, and split view
        // itself is re-sent as split view; the other tabs are left unchanged.
        when (selectedItemIndex) {
            ModuleViewScreens.SPLIT_VIEW.ordinal -> {
                onTabSelected(ModuleViewScreens.SPLIT_VIEW.ordinal)
            }

            ModuleViewScreens.ACTIVITIES.ordinal -> {
                onTabSelected(ModuleViewScreens.SPLIT_VIEW.ordinal)
            }

            ModuleViewScreens.MAP.ordinal -> {
                onTabSelected(ModuleViewScreens.SPLIT_VIEW.ordinal)
            }
        }
    }
}

/**
 * Returns the tabs for one layout: with isMobileView = true, activities, map, documents and
 * settings; with false, split view, documents and settings.
 */
@Composable
private fun getBottomBarItems(isMobileView : Boolean = true) :List<BottomNavigationItem> {
    // Split view and activities share the list label and the same outline icon for both states, so
    // the list tab looks the same whether or not it is selected.
    val items = listOf(
        BottomNavigationItem(
            id = ModuleViewScreens.SPLIT_VIEW.ordinal,
            label = text(SharedRes.strings.main_navigation_bar_list),
            selectedIcon = painterResource(SharedRes.images.ic_list_outline),
            unselectedIcon = painterResource(SharedRes.images.ic_list_outline)
        ),
        BottomNavigationItem(
            id = ModuleViewScreens.ACTIVITIES.ordinal,
            label = text(SharedRes.strings.main_navigation_bar_list),
            selectedIcon = painterResource(SharedRes.images.ic_list_outline),
            unselectedIcon = painterResource(SharedRes.images.ic_list_outline)
        ),
        BottomNavigationItem(
            id = ModuleViewScreens.MAP.ordinal,
            label = text(SharedRes.strings.main_navigation_bar_map),
            selectedIcon = painterResource(SharedRes.images.ic_map_filled),
            unselectedIcon = painterResource(SharedRes.images.ic_map_outline)
        ),
        BottomNavigationItem(
            id = ModuleViewScreens.DOCUMENTS.ordinal,
            label = text(SharedRes.strings.main_navigation_bar_documents),
            selectedIcon = painterResource(SharedRes.images.ic_documents_filled),
            unselectedIcon = painterResource(SharedRes.images.ic_documents_outline)
        ),
        BottomNavigationItem(
            id = ModuleViewScreens.SETTINGS.ordinal,
            label = text(SharedRes.strings.main_navigation_bar_settings),
            selectedIcon = painterResource(SharedRes.images.ic_settings_filled),
            unselectedIcon = painterResource(SharedRes.images.ic_settings_outline)
        )
    )
    // The two branches drop complementary tabs, so split view never appears together with
    // activities or map.
    return (if (isMobileView) items.filterNot { it.id == ModuleViewScreens.SPLIT_VIEW.ordinal }
            else items.filterNot { it.id == ModuleViewScreens.ACTIVITIES.ordinal || it.id == ModuleViewScreens.MAP.ordinal }
            )
}
