/*
 * Renders the filter-and-sort summary panel for a project list. It stacks an "in my court" switch
 * row, a sort row and a status row, then an action row at the bottom. The public composable reads
 * everything from a FilterSortUIState and reports each user action as a FilterSortEvent through
 * onSortEvent, so it keeps no filter state of its own. The layout branches on window width.
 * Compact screens get extra dividers, a spacer that pushes the actions down, and a full-width
 * Apply button. Wider screens instead get a Reset all link and a wrap-width Apply button. Applying
 * also scrolls the passed list back to its first item.
 */
package com.welvavex.kmp.compose.ui.content.projectlist.projectListBottomSheet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.projectListDivider
import com.welvavex.kmp.compose.ui.content.projectlist.ApplicationSheetState
import com.welvavex.kmp.compose.ui.content.projectlist.FilterItemRow
import com.welvavex.kmp.compose.ui.content.projectlist.FilterSortEvent
import com.welvavex.kmp.compose.ui.content.projectlist.FilterSortUIState
import com.welvavex.kmp.compose.ui.content.projectlist.fieldNameFromEnum
import com.welvavex.kmp.compose.ui.content.projectlist.sortDirectionText
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ProjectListFilterSummaryContent(
    uiFilterSortState: FilterSortUIState,
    scrollState: LazyListState,
    onSortEvent: (FilterSortEvent) -> Unit = {},
) {
    // Any width class other than Compact counts as tablet, so medium and expanded widths take the
    // same branch.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    // This scope is tied to this composition and is needed because animateScrollToItem suspends
    // while onClick does not; a pending scroll is cancelled if this content leaves composition.
    val scrollScope: CoroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = ModusTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider,
            )
        }

        // filter summary items
        Column(
            horizontalAlignment = Alignment.Start,
        ) {
            // The switch position comes only from hasInCourtItemsToggled. Toggling just sends
            // ToggleInCourtFilter with the new value, so the switch moves only once the caller
            // updates the state.
            SearchInCourtFilterItem(
                inCourtSelected = uiFilterSortState.hasInCourtItemsToggled,
                onToggle = { onSortEvent(FilterSortEvent.ToggleInCourtFilter(it)) },
            )

            HorizontalDivider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider,
            )

            // The description joins the field name with the direction text in parentheses, so a
            // field "Name" and direction "A–Z" give "Name (A–Z)". The direction text also receives
            // the field, so its wording can depend on it. Tapping the row only asks for the Sort
            // sheet; nothing changes here.
            FilterItemRow(
                title = text(SharedRes.strings.sort_by),
                description = fieldNameFromEnum(uiFilterSortState.sortField) +
                    " (" + sortDirectionText(uiFilterSortState.sortField, uiFilterSortState.sortDirection) + ")",
                onClick = {
                    onSortEvent(
                        FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Sort),
                    )
                },
            )

            HorizontalDivider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider,
            )

            // There are three cases, checked in order. The select-all flag wins regardless of the
            // map. Otherwise the descriptions of keys whose value is true are joined in the map's
            // iteration order, so two checked statuses "Open" and "Closed" give "Open, Closed".
            // When nothing is checked, the none string is shown.
            val statusFilterDescription = if (uiFilterSortState.isSelectAllChecked) {
                text(SharedRes.strings.all)
            } else if (uiFilterSortState.statusList.any { it.value }) {
                uiFilterSortState.statusList
                    .filter { it.value }
                    .keys
                    .joinToString(", ") { it.description }
            } else {
                text(SharedRes.strings.none)
            }

            // Like the sort row, tapping only requests the Status sheet through onSortEvent.
            FilterItemRow(
                title = text(SharedRes.strings.filter_option_status),
                description = statusFilterDescription,
                onClick = {
                    onSortEvent(
                        FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Status),
                    )
                },
            )

            HorizontalDivider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider,
            )
        }

        // The weighted spacer takes the Column's leftover height and pushes the action row to the
        // bottom. It only has room to do so when the parent gives this Column a bounded height.
        if (!isTablet) {
            Spacer(modifier = Modifier.weight(1f))
        }
        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider,
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The Reset all link and the following weighted spacer appear only on wider screens;
            // the spacer pushes Apply to the row's end.
            if (isTablet) {
                Text(
                    text = text(SharedRes.strings.reset_all),
                    modifier = kmpTestTag(
                        Modifier.wrapContentWidth()
                            .align(alignment = Alignment.CenterVertically),
                        "sortReset",
                    )
                        .clickable {
                            // Reset sends only ResetFilter and, unlike Apply, does not scroll the
                            // list.
                            onSortEvent(FilterSortEvent.ResetFilter)
                        },
                    color = ModusTheme.colors.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600,
                )
                Spacer(modifier = Modifier.weight(1f))
            }
            // Apply sends ApplyFilter first and then launches the scroll to index 0, so the user
            // lands at the top of the list after filtering.
            ModusButton(
                text = text(SharedRes.strings.apply),
                modifier = if (isTablet) {
                    kmpTestTag(Modifier.wrapContentWidth(), "filterApply")
                } else {
                    kmpTestTag(Modifier.fillMaxWidth(), "filterApply")
                },
                onClick = {
                    onSortEvent(FilterSortEvent.ApplyFilter)
                    scrollScope.launch {
                        scrollState.animateScrollToItem(0)
                    }
                },
            )
        }
    }
}

/**
 * Stateless switch row. The checked state and the on/off label both follow inCourtSelected, and
 * changes are passed straight to onToggle.
 */
@Composable
private fun SearchInCourtFilterItem(
    inCourtSelected: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text(SharedRes.strings.filter_in_my_court),
            color = ModusTheme.colors.onSurface,
            fontWeight = FontWeight.W600,
            style = ModusTheme.typography.h5,
        )
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label reads from the same flag as the switch, so the two stay in step only when
            // the caller feeds back the new value.
            ModusText(
                text = if (inCourtSelected) text(SharedRes.strings.on) else text(SharedRes.strings.off),
                modifier = Modifier.padding(end = 5.dp),
                color = ModusTheme.colors.onSurface,
            )
            // The thumb uses the surface color in both states, so only the track color tells
            // checked from unchecked.
            Switch(
                checked = inCourtSelected,
                onCheckedChange = onToggle,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = ModusTheme.colors.surface,
                    checkedTrackColor = ModusTheme.colors.primary,
                    uncheckedThumbColor = ModusTheme.colors.surface,
                    uncheckedTrackColor = ModusTheme.colors.secondaryContainer,
                ),
            )
        }
    }
}
