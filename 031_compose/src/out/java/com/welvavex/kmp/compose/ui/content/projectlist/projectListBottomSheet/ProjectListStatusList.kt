/*
 * Renders the status filter panel of the project list's bottom sheet from a FilterSortUIState, and
 * reports every user choice back through the single onSortEvent callback as a FilterSortEvent. The
 * panel has a "select all" row and one row per status entry, both inside a scrolling column that
 * takes the leftover height, so the footer with the Done button stays in view. The window width
 * class chooses the layout. Compact screens get dividers around the list and a full-width Done
 * button. Wider screens drop the dividers and put a Reset text before a wrap-width Done button.
 * The composable keeps no selection state of its own, so checkmarks change only after the caller
 * passes an updated uiFilterSortState.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.projectListDivider
import com.welvavex.kmp.compose.ui.content.projectlist.FilterSortEvent
import com.welvavex.kmp.compose.ui.content.projectlist.FilterSortUIState
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun ProjectListStatusList(
    uiFilterSortState: FilterSortUIState,
    onSortEvent: (FilterSortEvent) -> Unit = {}
) {
    // Any width class other than Compact, that is Medium or Expanded, gets the tablet layout.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = ModusTheme.colors.surface),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // On compact width this divider and the matching one below the list frame the scrolling
        // area.
        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth(),
                color = projectListDivider
            )
        }
        // Inside the outer Column, weight(1f) gives this column the height left after the dividers
        // and footer. verticalScroll then lets a long status list scroll within that space instead
        // of pushing the Done row off screen.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Select All
            Row(
                modifier = Modifier
                    .background(
                        color = if (uiFilterSortState.isSelectAllChecked) ModusTheme.colors.surfaceVariant else ModusTheme.colors.surface
                    )
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)
                    .selectable(
                        selected = uiFilterSortState.isSelectAllChecked,
                        role = Role.RadioButton,
                        onClick = { onSortEvent(FilterSortEvent.SelectStatus(null, true)) }
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The row and the checkbox send the same SelectStatus(null, true) event, passing
                // no status item and true. A tap on either one therefore has one effect. The
                // checked look comes only from isSelectAllChecked in the state.
                ModusCheckbox(
                    label = text(SharedRes.strings.filter_option_status_select_all),
                    checked = uiFilterSortState.isSelectAllChecked,
                    onCheckedChange = { onSortEvent(FilterSortEvent.SelectStatus(null, true)) }
                )
            }

            // Each statusList entry splits into a status item and its selected flag. For an entry
            // (item, true), the row background becomes surfaceVariant and the checkbox is drawn
            // checked.
            uiFilterSortState.statusList.forEach {
                val (mapItem, isSelected) = it
                Row(
                    modifier = Modifier
                        .background(
                            color = if (isSelected) ModusTheme.colors.surfaceVariant else ModusTheme.colors.surface
                        )
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)
                        .selectable(
                            selected = isSelected,
                            role = Role.Checkbox,
                            onClick = { onSortEvent(FilterSortEvent.SelectStatus(mapItem)) }
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // This checkbox and its row both send SelectStatus(mapItem) with the second
                    // argument left at its default. The checked value mirrors isSelected rather
                    // than toggling locally.
                    ModusCheckbox(
                        label = mapItem.description,
                        checked = isSelected,
                        onCheckedChange = { onSortEvent(FilterSortEvent.SelectStatus(mapItem)) }
                    )
                }
            }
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
            verticalAlignment = Alignment.Top
        ) {
            // On tablet width, Reset comes first and the weighted Spacer pushes Done to the far
            // end. On compact width, no Reset is drawn and Done spans the row.
            if (isTablet) {
                //Reset
                Text(
                    text = text(SharedRes.strings.reset),
                    modifier = Modifier
                        .wrapContentWidth()
                        .align(Alignment.CenterVertically)
                        .kmpTestTag("statusReset")
                        .clickable {
                            // ResetStatus can only be sent in the tablet layout, because this Text
                            // is composed only when isTablet is true.
                            onSortEvent(FilterSortEvent.ResetStatus)
                        },
                    color = ModusTheme.colors.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600
                )
                Spacer(modifier = Modifier.weight(1f))
            }
            // Both modifier branches carry the "statusDone" test tag, so tests find the button in
            // either layout. A tap always emits FilterSortEvent.Done.
            ModusButton(
                text = text(SharedRes.strings.done),
                modifier = if (isTablet)
                    Modifier
                        .wrapContentWidth()
                        .kmpTestTag("statusDone")
                else
                    Modifier
                        .fillMaxWidth()
                        .kmpTestTag("statusDone"),
                null,
                style = ButtonStyle.SECONDARY,
                enabled = true,
                onClick = { onSortEvent(FilterSortEvent.Done) }
            )
        }
    }
}
