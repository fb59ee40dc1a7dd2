/*
 * Builds the project list's sort panel: a header row, five sort-option rows and a footer row, with
 * every tap reported as a FilterSortEvent through onSortEvent. The panel keeps no state of its
 * own; the current choice is read from FilterSortUIState on each recomposition. The isTablet flag
 * switches between two layouts. On phones, Reset sits in the header, dividers and a spacer frame
 * the options, and Done fills the width. On tablets, Reset moves to the footer next to a compact
 * Done. Two helper functions turn status-filter taps into SelectStatus events.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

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
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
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
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import tables.forms.DomainValue

/**
 * Renders the panel from the given state and emits events only; the caller must handle them and
 * pass back an updated uiFilterSortState for the selection to change.
 */
@Composable
private fun ProjectListFilterSortContent(
    isTablet: Boolean,
    onSortEvent: (FilterSortEvent) -> Unit,
    uiFilterSortState: FilterSortUIState
) {
    Column(
        modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // SpaceBetween spreads the header's two or three children across the width, so on tablets,
        // without Reset, the title sits at the start and Close at the end.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if(!isTablet) {
                Text(
                    modifier =
                    Modifier.kmpTestTag("sortReset").clickable { onSortEvent(FilterSortEvent.ResetSort) },
                    text = text(SharedRes.strings.reset),
                    color = ModusTheme.colors.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            Text(
                text = text(SharedRes.strings.sort_by),
                color = ModusTheme.colors.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.kmpTestTag("sortByTitle")
            )
            // The 12dp icon is drawn inside a 24dp touch area, and contentDescription is null.
            IconButton(
                modifier = Modifier.kmpTestTag("sortClose").size(24.dp)
                    .background(ModusTheme.colors.surface),
                onClick = { onSortEvent(FilterSortEvent.CloseModal) },
                content = { Icon(Icons.Default.Close, contentDescription = null, modifier = Modifier.size(12.dp)) })
        }
        if(!isTablet) {
            Divider(modifier = Modifier.height(1.dp).fillMaxWidth(), color = projectListDivider)
        }
        // selectableGroup marks the rows below as one group of mutually exclusive choices.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.selectableGroup()
        ) {
            // The field and direction are paired once and the same pair is passed to all five
            // rows.
            val selectedSortOption = uiFilterSortState.sortField to uiFilterSortState.sortDirection
            SortRow(sortField = SortField.CreatedDate, selectedSortOption = selectedSortOption, onSortEvent = onSortEvent)
            SortRow(sortField = SortField.Name, selectedSortOption = selectedSortOption, onSortEvent = onSortEvent)
            SortRow(sortField = SortField.Status, selectedSortOption = selectedSortOption, onSortEvent = onSortEvent)
            SortRow(sortField = SortField.StartDate, selectedSortOption = selectedSortOption, onSortEvent = onSortEvent)
            SortRow(sortField = SortField.TargetDate, selectedSortOption = selectedSortOption, onSortEvent = onSortEvent)
        }
        // The weighted spacer takes the Column's leftover height, pushing the footer to the bottom
        // on phones.
        if(!isTablet) {
            Spacer(modifier = Modifier.weight(1f))
        }
        if(!isTablet) {
            Divider(modifier = Modifier.height(1.dp).fillMaxWidth(), color = projectListDivider)
        }
        // The footer always emits FilterSortEvent.Done from its button. Only the tablet layout
        // also places Reset here.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth().padding(16.dp)
        ) {
            if(isTablet) {
                Text(
                    modifier = Modifier.wrapContentWidth().align(Alignment.CenterVertically)
                        .kmpTestTag("sortReset").clickable { onSortEvent(FilterSortEvent.ResetSort) },
                    text = text(SharedRes.strings.reset),
                    color = ModusTheme.colors.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // This spacer takes all free width between Reset and Done, pushing Done to the
                // right edge.
                Spacer(modifier = Modifier.weight(1f))
            }
            // Done wraps its text on tablets and stretches to full width on phones. Both variants
            // carry the "sortDone" tag.
            ModusButton(
                text = text(SharedRes.strings.done),
                modifier = if (isTablet) Modifier.wrapContentWidth().kmpTestTag("sortDone") else Modifier.fillMaxWidth().kmpTestTag("sortDone"),
                primary = true
            ) { onSortEvent(FilterSortEvent.Done) }
        }
    }
}

/**
 * Emits SelectStatus with null as the status value and true as the second argument.
 */
private fun projectListStatusAllSelected(onSortEvent: (FilterSortEvent) -> Unit, isChecked: Boolean) {
    onSortEvent(FilterSortEvent.SelectStatus(null, true))
}

/**
 * Emits SelectStatus carrying the tapped DomainValue as its only argument.
 */
private fun projectListStatusItemSelected(onSortEvent: (FilterSortEvent) -> Unit, mapItem: DomainValue, isChecked: Boolean) {
    onSortEvent(FilterSortEvent.SelectStatus(mapItem))
}
