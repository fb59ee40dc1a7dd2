/*
 * Renders the project list's sort panel as one column: a header, a single-choice list of sort
 * options and a footer with a Done button. The layout depends on the window width class. On
 * compact width, Reset sits in the header, dividers frame the options and a weighted spacer pushes
 * the footer down. On wider windows, Reset moves into the footer beside a Done button that only
 * wraps its text. The current selection comes in through FilterSortUIState, and every user action
 * goes out through the single onSortEvent callback, so the caller must supply updated state for
 * the screen to change.
 */
@file:OptIn(androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi::class)

package com.welvavex.kmp.compose.ui.content.projectlist.projectListBottomSheet

import androidx.compose.material3.Icon
import com.welvavex.kmp.compose.modus.ButtonStyle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.Icons
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.IconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.projectListDivider
import com.welvavex.kmp.compose.ui.content.projectlist.FilterSortEvent
import com.welvavex.kmp.compose.ui.content.projectlist.FilterSortUIState
import com.welvavex.kmp.compose.ui.content.projectlist.SortField
import com.welvavex.kmp.compose.ui.content.projectlist.SortRow
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun ProjectListFilterSortContent(
    uiFilterSortState: FilterSortUIState,
    onSortEvent: (FilterSortEvent) -> Unit = {},
) {
    // Any width class other than Compact counts as a tablet. The check runs on every
    // recomposition, so resizing or rotating the window switches between the two layouts.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = ModusTheme.colors.surface),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        //Header

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Reset is shown in exactly one place: here on compact width, or in the footer on
            // tablets. Both copies use the "sortReset" test tag, so tests find it in either
            // layout.
            if (!isTablet) {
                Text(
                    text = text(SharedRes.strings.reset),
                    color = ModusTheme.colors.primary,
                    fontWeight = FontWeight.W600,
                    fontSize = 16.sp,
                    modifier = Modifier.kmpTestTag("sortReset")
                        .clickable { onSortEvent(FilterSortEvent.ResetSort) }
                )
            }

            // On tablets the header row has only two children, so SpaceBetween puts the title at
            // the start and the close icon at the end. On compact width the title sits between
            // Reset and the close icon.
            Text(
                text = text(SharedRes.strings.sort_by), color = ModusTheme.colors.onSurface,
                fontWeight = FontWeight.W600,
                fontSize = 16.sp,
                modifier = Modifier.kmpTestTag("sortByTitle")
            )
            // This only emits CloseModal. Hiding the sheet is left to whoever handles the event.
            IconButton(
                onClick = { onSortEvent(FilterSortEvent.CloseModal) },
                modifier = Modifier.kmpTestTag("sortClose").size(24.dp)
                    .background(color = ModusTheme.colors.surface),
                content = { Icon(Icons.Filled.Close, null) }
            )
        }
        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth().height(1.dp),
                color = projectListDivider
            )
        }
        // selectableGroup marks the sort rows as one single-choice group for accessibility
        // services.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.selectableGroup()
        ) {
            // The field and direction pair is built once per recomposition and handed to all six
            // rows, so every row is given the same current selection.
            val selectedSortOption =
                Pair(uiFilterSortState.sortField, uiFilterSortState.sortDirection)
            // The order of these calls is the order the options appear on screen. Adding a
            // SortField value shows nothing until a row is added here.
            SortRow(SortField.LastOpened, selectedSortOption, onSortEvent)
            SortRow(SortField.CreatedDate, selectedSortOption, onSortEvent)
            SortRow(SortField.Name, selectedSortOption, onSortEvent)
            SortRow(SortField.Status, selectedSortOption, onSortEvent)
            SortRow(SortField.StartDate, selectedSortOption, onSortEvent)
            SortRow(SortField.TargetDate, selectedSortOption, onSortEvent)
        }

        // The weighted spacer takes the height left over by the parent, which keeps the divider
        // and the Done button at the bottom of the sheet on compact width.
        if (!isTablet) {
            Spacer(
                Modifier.weight(1f)
            )
        }

        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth().height(1.dp),
                color = projectListDivider
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (isTablet) {
                Text(
                    text = text(SharedRes.strings.reset),
                    color = ModusTheme.colors.primary,
                    fontWeight = FontWeight.W600,
                    fontSize = 16.sp,
                    modifier = Modifier.wrapContentWidth().align(Alignment.CenterVertically)
                        .kmpTestTag("sortReset")
                        .clickable { onSortEvent(FilterSortEvent.ResetSort) }
                )
                // Inside the row, this spacer pushes the Done button to the end edge, away from
                // Reset.
                Spacer(
                    Modifier.weight(1f)
                )
            }
            // The button fills the width on compact and only wraps its text on tablets, with the
            // same test tag in both cases. Clicking it just forwards Done; it applies no sort
            // itself.
            ModusButton(
                text = text(SharedRes.strings.done),
                modifier = if (isTablet) Modifier.wrapContentWidth()
                    .kmpTestTag("sortDone") else Modifier.fillMaxWidth().kmpTestTag("sortDone"),
                style = ButtonStyle.PRIMARY
            ) { onSortEvent(FilterSortEvent.Done) }
        }
    }
}
