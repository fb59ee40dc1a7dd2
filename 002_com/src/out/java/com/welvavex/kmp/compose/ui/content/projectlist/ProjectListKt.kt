/*
 * Renders the status filter panel of the project list and reports each user action upward as a
 * FilterSortEvent through onSortEvent. It keeps no state of its own: every checkbox reads from
 * FilterSortUIState, so a tap only shows a change once the caller feeds back an updated state. The
 * isTablet flag rearranges the same controls. On phones, Reset sits in the header, dividers frame
 * the option list and Done spans the full width. On tablets, Reset moves into the footer beside a
 * wrap-width Done button.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Divider
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.projectListDivider
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Status filter section of the project list: a header with reset and close controls,
// a select-all checkbox, one checkbox per status, and a footer with a done button.
@Composable
private fun projectListStatusList(
    isTablet: Boolean,
    onSortEvent: (FilterSortEvent) -> Unit,
    uiFilterSortState: FilterSortUIState,
) {
    // The outer column stacks a fixed header, a scrolling option list and a fixed footer, with 8dp
    // between them. Its surface background keeps the panel opaque over whatever lies beneath.
    Column(
        modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // SpaceBetween spreads the header children to the edges. On phones, Reset, title and close
        // land left, centre and right. On tablets, the title goes left and close goes right.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Reset is only placed here on phones. The tablet branch at the footer uses the same
            // "statusReset" tag, and only one of the two is ever composed.
            if(!isTablet) {
                Text(
                    modifier = Modifier.kmpTestTag("statusReset").clickable(onClick = {
                        onSortEvent(FilterSortEvent.ResetStatus)
                    }),
                    text = text(SharedRes.strings.reset),
                    color = ModusTheme.colors.primary,
                    fontWeight = FontWeight.W600,
                    fontSize = 16.sp
                )
            }
            Text(
                modifier = Modifier.kmpTestTag("statusTitle"),
                text = text(SharedRes.strings.status),
                color = ModusTheme.colors.onSurface,
                fontWeight = FontWeight.W600,
                fontSize = 16.sp
            )
            // Close sends CloseModal and leaves the selection as it is. Dismissing the panel is up
            // to whoever handles the event.
            IconButton(
                modifier = Modifier.kmpTestTag("statusClose")
                    .size(24.dp)
                    .background(ModusTheme.colors.surface),
                onClick = {
                    onSortEvent(FilterSortEvent.CloseModal)
                },
                content = {
                    Icon(
                        modifier = Modifier,
                        imageVector = Icons.Modus.Close,
                        contentDescription = "Close",
                        tint = ModusTheme.colors.onSurface
                    )
                }
            )
        }
        // The divider under the header is phone-only, matching the divider above the footer.
        if (!isTablet) {
            Divider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider
            )
        }
        // weight(1f) gives the option list whatever height the header and footer leave. Only this
        // part scrolls, so Reset, Close and Done stay reachable however many statuses there are.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // select-all option
            Row(
                modifier = Modifier
                    .background(if (uiFilterSortState.isSelectAllChecked) ModusTheme.colors.surfaceVariant else ModusTheme.colors.surface)
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 4.dp)
                    .selectable(
                        selected = uiFilterSortState.isSelectAllChecked,
                        onClick = {
                            onSortEvent(FilterSortEvent.SelectStatus(null, true))
                        },
                        role = Role.Checkbox
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The checkbox and its enclosing selectable row send the same event,
                // SelectStatus(null, true). Tapping either the box or the row's padding has one
                // effect, and the null key with true marks the select-all case.
                ModusCheckbox(
                    isChecked = uiFilterSortState.isSelectAllChecked,
                    tooltipText = text(SharedRes.strings.filter_option_status_select_all),
                    onCheckedChange = { _ ->
                        onSortEvent(FilterSortEvent.SelectStatus(null, true))
                    }
                )
            }

            // Each entry's key is a status whose description labels the checkbox. Its value is the
            // checked flag that drives both the tick and the row's highlight. Rows follow the
            // iteration order of statusList. An empty list leaves only the select-all row.
            uiFilterSortState.statusList.forEach { item ->
                Row(
                    modifier = Modifier
                        .background(if (item.value) ModusTheme.colors.surfaceVariant else ModusTheme.colors.surface)
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 4.dp)
                        .selectable(
                            selected = item.value,
                            onClick = {
                                onSortEvent(FilterSortEvent.SelectStatus(item.key))
                            },
                            role = Role.Checkbox
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The row click sends SelectStatus with just the key, while this checkbox
                    // passes false explicitly as the second argument. Both identify a single
                    // status rather than select-all.
                    ModusCheckbox(
                        isChecked = item.value,
                        tooltipText = item.key.description,
                        onCheckedChange = { _ ->
                            onSortEvent(FilterSortEvent.SelectStatus(item.key, false))
                        }
                    )
                }
            }
        }
        // On phones this closes off the scrolling list above the footer. On tablets no divider
        // separates list and footer.
        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider
            )
        }
        // The footer holds Done on every layout. On tablets it also holds Reset, which is centred
        // vertically against the taller button.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // On tablets, Reset is drawn here at its natural width instead of in the header.
            if(isTablet) {
                Text(
                    modifier = Modifier.wrapContentWidth().align(Alignment.CenterVertically)
                        .kmpTestTag("statusReset").clickable(onClick = {
                            onSortEvent(FilterSortEvent.ResetStatus)
                        }),
                    text = text(SharedRes.strings.reset),
                    color = ModusTheme.colors.primary,
                    fontWeight = FontWeight.W600,
                    fontSize = 16.sp
                )
                // The weighted spacer takes all free width, pushing the Done button to the right
                // edge. For example, Reset on the left and Done on the right with empty space
                // between.
                Spacer(Modifier.weight(1f))
            }
            // Done button
            ModusButton(
                text = text(SharedRes.strings.done),
                modifier = if(isTablet) {
                    // On tablets Done keeps its natural width so it can sit at the right beside
                    // Reset.
                    Modifier.wrapContentWidth().kmpTestTag("statusDone")
                } else {
                    // On phones no Reset shares the footer, so Done stretches across the full row.
                    Modifier.fillMaxWidth().kmpTestTag("statusDone")
                },
                null,
                enabled = true,
                onClick = {
                    onSortEvent(FilterSortEvent.Done)
                }
            )
        }
    }
}
