/*
 * Draws three private pieces of a module screen's UI: a query chip and a sort chip, whose labels
 * come from repository state, and a bottom navigation bar. Both chips pass taps to the caller as a
 * ModuleViewEvents value through onClickEvent. The bar reports tab ids through onTabSelected. The
 * bar marks an item selected by comparing its id with selectedItemIndex. After drawing, the bar
 * also calls onTabSelected again so that the split-view tab matches the current layout. The caller
 * owns all state, so each function only reads its arguments and reports changes back.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.getFilterChipBackgroundBlue
import com.welvavex.kmp.compose.theme.getFilterChipText
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * The label comes from the first branch that matches. For example, groupedQueriesCount 2 gives
 * "(2) " plus the queries string, whatever query is selected. With the default of 0, or any
 * negative value, the grouped branch is skipped.
 */
@Composable
private fun QueriesChip(
    selectedQueryUiState: QueryState,
    onClickEvent: (ModuleViewEvents) -> Unit,
    groupedQueriesCount: Int = 0
) {

    // A GIS query without an id is shown as the saved filter
    val label = if (groupedQueriesCount > 0) {
        "(" + groupedQueriesCount + ") " + text(SharedRes.strings.queries)
    } else if (selectedQueryUiState.isGisQuery && selectedQueryUiState.queryId == -1L) {
        // A positive grouped count is checked before this branch, so it wins over the saved-filter
        // label. The number shown there is groupedQueriesCount, not
        // selectedQueryUiState.count.
        text(SharedRes.strings.saved_filter)
    } else if (selectedQueryUiState.isGisQuery) {
        // GIS queries put the count after the title, so title "Roads" with count 3 gives "Roads
        // (3)". Other queries put it first and give "(3) Roads".
        selectedQueryUiState.title + " (" + selectedQueryUiState.count + ")"
    } else {
        "(" + selectedQueryUiState.count + ") " + selectedQueryUiState.title
    }
    // Every tap sends QueryChipClickEvent, whichever label is shown. The chip has no leading icon
    // and zero elevation.
    AssistChip(
        onClick = {
            onClickEvent(ModuleViewEvents.QueryChipClickEvent)
        },
        label = { Text(label) },
        modifier = Modifier.padding(horizontal = 2.dp),
        shape = RoundedCornerShape(25.dp),
        leadingIcon = null,
        trailingIcon = {
            Icon(
                modifier = Modifier
                    .padding(0.dp)
                    .semantics {
                        // The description is set through the semantics modifier while the Icon's
                        // own contentDescription parameter is null, so the node carries only this
                        // "trailingIcon" text.
                        contentDescription = "trailingIcon"
                    },
                imageVector = Icons.Default.ExpandMore,
                contentDescription = null,
                tint = getFilterChipText()
            )
        },
        colors = AssistChipDefaults.assistChipColors(
            containerColor = getFilterChipBackgroundBlue(),
            labelColor = getFilterChipText()
        ),
        elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 0.dp)
    )
}

/**
 * The second value of the pair holds a sort direction only when exactly one option is selected.
 * When it is null, the leading icon is not drawn at all.
 */
@Composable
private fun SortByChip(
    selectedSortOptions: List<SortOptionsListState>,
    onClickEvent: (ModuleViewEvents) -> Unit
) {

    // More than one selected sort option shows the count,
    // exactly one shows its name and sort order,
    // none shows sort by (1)
    val sortOptionsLabel: Pair<String, Boolean?> = when {
        // For three selected options the label is the sort_by string plus " (3)", and no direction
        // arrow is shown because the direction is null.
        selectedSortOptions.size > 1 -> {
            Pair(text(SharedRes.strings.sort_by) + " (${selectedSortOptions.size})", null)
        }
        // The label shows the single option's displayName, and its isAscending flag goes on to
        // pick the arrow.
        selectedSortOptions.size == 1 -> {
            Pair(
                selectedSortOptions.first().displayName,
                selectedSortOptions.first().isAscending
            )
        }
        else -> {
            Pair(text(SharedRes.strings.sort_by) + " (1)", null)
        }
    }
    AssistChip(
        modifier = Modifier.padding(horizontal = 2.dp),
        onClick = {
            onClickEvent(ModuleViewEvents.SortByChipEvent)
        },
        label = {
            Text(sortOptionsLabel.first)
        },
        shape = RoundedCornerShape(25.dp),
        leadingIcon = {
            sortOptionsLabel.second?.let {
                // True picks ArrowUpward and false picks ArrowDownward. The 6.dp end padding
                // separates the arrow from the label text.
                Icon(
                    modifier = Modifier
                        .padding(0.dp, 2.dp, 6.dp, 0.dp)
                        .size(ScaleIconButtonSize50.dp),
                    imageVector = if (it) Icons.Default.ArrowUpward else Icons.Default.ArrowDownward,
                    contentDescription = "sortByChipTrailingIcon",
                    tint = getFilterChipText()
                )
            }
        },
        trailingIcon = {
            Icon(
                modifier = Modifier
                    .padding(0.dp)
                    .semantics {
                        contentDescription = "sortByChipTrailingIcon"
                    },
                imageVector = Icons.Default.ExpandMore,
                contentDescription = null,
                tint = getFilterChipText()
            )
        },
        colors = AssistChipDefaults.assistChipColors(
            containerColor = getFilterChipBackgroundBlue(),
            labelColor = getFilterChipText()
        ),
        elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 0.dp)
    )
}

/**
 * selectedItemIndex is matched against item ids, which are ModuleViewScreens ordinals, not
 * positions in the list. Passing selectionEnabled as false disables every item at once.
 */
@Composable
private fun BottomBarView(
    appName: String,
    selectedItemIndex: Int,
    isCompactScreen: Boolean,
    selectionEnabled: Boolean = true,
    isDocumentsSupported: Boolean,
    showSplitScreenOnTablet: Boolean,
    onTabSelected: (Int) -> Unit,
) {

    // The set of items depends on whether the screen is compact and whether split screen is wanted
    // on a tablet.
    val getBottomBarItems =
        getBottomBarItems(isMobileView = isCompactScreen, showSplitScreenOnTablet = showSplitScreenOnTablet)
    val bottomBarItems = if (isDocumentsSupported) {
        getBottomBarItems
    } else {
        // Only the item whose id equals the DOCUMENTS ordinal is removed. The other items keep
        // their ids, so selection by id still works after filtering.
        getBottomBarItems.filter { it.id != ModuleViewScreens.DOCUMENTS.ordinal }
    }

    // The insets are set to zero on every side, so the bar adds no padding for system bars. Any
    // such spacing must come from the caller.
    NavigationBar(
        modifier = Modifier.shadow(
            elevation = 8.dp
        ),
        containerColor = ModusTheme.colors.surface.copy(alpha = 0.99f),
        windowInsets = WindowInsets(
            left = 0.dp,
            top = 0.dp,
            right = 0.dp,
            bottom = 0.dp
        )  // Disable automatic window insets handling
    ) {
        bottomBarItems.forEachIndexed { index, item ->
            val isSelected = selectedItemIndex == item.id
            // A tap reports item.id, the same value the caller later passes back as
            // selectedItemIndex.
            NavigationBarItem(
                selected = isSelected,
                enabled = selectionEnabled,
                onClick = {
                    onTabSelected(item.id)
                },
                label = {
                    Text(
                        text = item.title,
                        fontSize = 10.sp,
                        lineHeight = 12.sp,
                        color = LocalContentColor.current
                    )
                },
                icon = {
                    if (isSelected || selectedItemIndex == -1) {
                        // An index of -1 means no tab is selected, and in that case every item
                        // draws its selected icon. The two branches use the same badge logic and
                        // differ only in the icon vector.
                        BadgedBox(
                            badge = {
                                if (item.badgeCount != null) {
                                    // A non-null badgeCount takes priority over showBadge, and a
                                    // count of 0 still shows a badge with "0".
                                    Badge {
                                        Text(item.badgeCount.toString())
                                    }
                                } else if (item.showBadge) {
                                    // With no count but showBadge set, a plain dot badge without a
                                    // number is drawn.
                                    Badge()
                                }
                            }
                        ) {
                            Icon(
                                modifier = Modifier.size(ScaleIconButtonSize50.dp),
                                imageVector = item.selectedIcon,
                                contentDescription = item.title,
                            )
                        }
                    } else {
                        BadgedBox(
                            badge = {
                                if (item.badgeCount != null) {
                                    Badge {
                                        Text(item.badgeCount.toString())
                                    }
                                } else if (item.showBadge) {
                                    Badge()
                                }
                            }
                        ) {
                            Icon(
                                modifier = Modifier.size(ScaleIconButtonSize50.dp),
                                imageVector = item.unselectedIcon,
                                contentDescription = item.title,
                            )
                        }
                    }
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = WelvavexIconColorPrimary,
                    unselectedIconColor = WelvavexIconColorText,
                    selectedTextColor = WelvavexTextColorPrimary,
                    unselectedTextColor = WelvavexTextColorText,
                    indicatorColor = WelvavexIconColorPrimary.copy(alpha = 0.3f)
                )
            )
        }
    }

    // Reset selected index when layout changes
    if (!isCompactScreen && showSplitScreenOnTablet) {
        // This check runs on every composition while the condition holds, so onTabSelected must
        // accept repeated calls with the same id. For example, on a wide screen with split
        // enabled, a selected ACTIVITIES or MAP id is replaced by the SPLIT_VIEW id. SPLIT_VIEW is
        // reported as itself, and any other id is left alone.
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
    } else {
        // On a compact screen, or when split screen is off, a SPLIT_VIEW selection falls back to
        // ACTIVITIES, because a split tab only exists in the tablet layout.
        if (selectedItemIndex == ModuleViewScreens.SPLIT_VIEW.ordinal) {
            onTabSelected(ModuleViewScreens.ACTIVITIES.ordinal)
        }
    }
}
