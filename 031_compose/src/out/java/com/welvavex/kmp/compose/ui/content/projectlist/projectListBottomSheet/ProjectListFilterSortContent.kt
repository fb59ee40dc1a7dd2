/*
 * Draws the project-list sort panel: a selectable group of six sort rows that all share one
 * field-and-direction pair taken from the UI state, followed by an action row. Row clicks, Reset
 * and Done all go up as FilterSortEvent values through the single onSortEvent callback. The
 * composable keeps no state, so the shown selection changes only when the caller passes a new
 * FilterSortUIState. Layout depends on window width: compact windows get dividers, a flexible
 * spacer and a full-width Done button, while wider ones get a Reset link and an end-aligned Done
 * button.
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
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.projectListDivider
import com.welvavex.kmp.compose.ui.content.projectlist.FilterSortEvent
import com.welvavex.kmp.compose.ui.content.projectlist.FilterSortUIState
import com.welvavex.kmp.compose.ui.content.projectlist.SortField
import com.welvavex.kmp.compose.ui.content.projectlist.SortRow
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * With the default empty callback, every row click, Reset and Done event is silently dropped, so
 * callers must pass a handler for the panel to do anything.
 */
@Composable
fun ProjectListFilterSortContent(
    uiFilterSortState: FilterSortUIState, onSortEvent: (FilterSortEvent) -> Unit = {}
) {
    // Any width class other than Compact, that is Medium or Expanded, is treated as tablet layout
    // here.
    val isTablet =
        calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The top divider separates the sheet from content above it on phones only; wider layouts
        // start directly with the sort rows.
        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth(),
                color = projectListDivider
            )
        }

        // selectableGroup marks the rows as one set of mutually exclusive choices for
        // accessibility services.
        Column(
            modifier = Modifier.selectableGroup(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Pairing field and direction gives every row the same current selection, direction
            // included, from one value built once per recomposition.
            val selectedSortOption =
                (uiFilterSortState.sortField to uiFilterSortState.sortDirection)

            // The order of these calls is the top-to-bottom order of options on screen.
            SortRow(
                sortOption = SortField.LastOpened,
                selected = selectedSortOption,
                onClick = onSortEvent
            )
            SortRow(
                sortOption = SortField.CreatedDate,
                selected = selectedSortOption,
                onClick = onSortEvent,
            )
            SortRow(
                sortOption = SortField.Name,
                selected = selectedSortOption,
                onClick = onSortEvent
            )
            SortRow(
                sortOption = SortField.Status,
                selected = selectedSortOption,
                onClick = onSortEvent
            )
            SortRow(
                sortOption = SortField.StartDate,
                selected = selectedSortOption,
                onClick = onSortEvent
            )
            SortRow(
                sortOption = SortField.TargetDate,
                selected = selectedSortOption,
                onClick = onSortEvent,
            )
        }

        if (!isTablet) {
            // On phones this weighted spacer takes the leftover height, pushing the bottom divider
            // and the Done button to the bottom of the sheet.
            Spacer(Modifier.weight(1f))
        }

        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth(),
                color = projectListDivider
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Reset appears only on wider windows and sends ResetSort straight away; the compact
            // layout offers no reset in this panel.
            if (isTablet) {
                Text(
                    text = text(SharedRes.strings.reset),
                    modifier = Modifier
                        .wrapContentWidth()
                        .align(Alignment.CenterVertically)
                        .kmpTestTag("sortReset")
                        .clickable { onSortEvent(FilterSortEvent.ResetSort) },
                    color = ModusTheme.colors.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600
                )

                // Taking all free width here pushes the Done button to the far end of the row,
                // opposite Reset.
                Spacer(Modifier.weight(1f))
            }

            // Done shows in both layouts with the same test tag, so tests find it whatever the
            // width; only its width differs, wrapping its content on tablets and filling the row
            // on phones.
            ModusButton(
                text = text(SharedRes.strings.done),
                modifier = if (isTablet) {
                    Modifier
                        .wrapContentWidth()
                        .kmpTestTag("sortDone")
                } else {
                    Modifier
                        .fillMaxWidth()
                        .kmpTestTag("sortDone")
                },
                buttonStyle = ButtonStyle.SECONDARY,
                onClick = {
                    onSortEvent(FilterSortEvent.Done)
                }
            )
        }

    }
}
