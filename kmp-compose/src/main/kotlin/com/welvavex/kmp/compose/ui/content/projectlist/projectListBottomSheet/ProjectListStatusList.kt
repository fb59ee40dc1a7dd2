/*
 * Renders a status filter panel for a project list sheet. It has a header, a scrollable list of
 * checkable status rows led by a "select all" row, and a footer with reset and done actions. Every
 * checked flag comes from FilterSortUIState, and every tap is passed out through onSortEvent as a
 * FilterSortEvent. The only state held here is the list's scroll position. Layout depends on
 * window width: compact windows put reset in the header and draw dividers, while wider windows
 * move reset into the footer next to a narrow done button.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.IconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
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
import com.welvavex.kmp.compose.ui.content.projectlist.FilterSortEvent
import com.welvavex.kmp.compose.ui.content.projectlist.FilterSortUIState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Opt-in is needed for calculateWindowSizeClass. The default no-op onSortEvent lets the panel
 * render with nothing reacting to taps.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun ProjectListStatusList(
    uiFilterSortState: FilterSortUIState,
    onSortEvent: (FilterSortEvent) -> Unit = {},
) {
    // Any width class other than Compact, that is Medium or Expanded, counts as tablet. This one
    // flag drives the reset placement, the dividers and the done button width below.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    Column(
        modifier =
        Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // SpaceBetween pushes the children to the edges. On compact there are three children:
        // reset, title and close. On tablet reset is absent, so only the title and close are laid
        // out, at the start and the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Reset appears here only on compact. The tablet branch in the footer uses the same
            // "statusReset" tag, and because the two branches never show together, the tag stays
            // unique on screen.
            if (!isTablet) {
                Text(
                    text =text(SharedRes.strings.reset),
                    modifier = Modifier.kmpTestTag("statusReset").clickable { onSortEvent(FilterSortEvent.ResetStatus) },
                    color = ModusTheme.colors.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600,
                )
            }
            Text(
                text = text(SharedRes.strings.status),
                modifier = Modifier.kmpTestTag("statusTitle"),
                color = ModusTheme.colors.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.W600,
            )
            // Tapping the 24dp close target sends CloseModal and leaves closing the sheet to the
            // event handler.
            IconButton(
                onClick = { onSortEvent(FilterSortEvent.CloseModal) },
                modifier =
                Modifier
                    .kmpTestTag("statusClose")
                    .size(24.dp)
                    .background(ModusTheme.colors.surface),
            ) {
            }
        }

        // The dividers frame the scrolling list only on compact layouts. Tablet layouts rely on
        // spacing alone.
        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider,
            )
        }
        // With weight(1f), this list takes whatever height the header and footer leave, provided
        // the parent bounds the height. That keeps the footer in view while only the rows scroll.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The select-all row is highlighted with surfaceVariant exactly when
            // isSelectAllChecked is true, matching how status rows are highlighted.
            val selectAllBackground =
                if (uiFilterSortState.isSelectAllChecked) {
                    ModusTheme.colors.surfaceVariant
                } else {
                    ModusTheme.colors.surface
                }
            // Both the row's selectable click and the checkbox send SelectStatus(null, true).
            // Tapping the row or the box therefore produces the same single event, and the event
            // handler decides what a null status means.
            Row(
                modifier =
                Modifier
                    .background(selectAllBackground)
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)
                    .selectable(
                        uiFilterSortState.isSelectAllChecked,
                        role = Role.Checkbox,
                        onClick = { onSortEvent(FilterSortEvent.SelectStatus(null, true)) },
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                ModusCheckbox(
                    checked = uiFilterSortState.isSelectAllChecked,
                    text = text(SharedRes.strings.filter_option_status_select_all),
                    onCheckedChange = { onSortEvent(FilterSortEvent.SelectStatus(null, true)) },
                )
            }
            // Each entry is destructured into a status and its checked flag, and rows appear in
            // the iteration order of statusList. If statusList is empty, only the select-all row
            // is shown.
            uiFilterSortState.statusList.forEach { (status, isChecked) ->
                val backgroundColor =
                    if (isChecked) {
                        ModusTheme.colors.surfaceVariant
                    } else {
                        ModusTheme.colors.surface
                    }

                // The Checkbox role and selected flag expose the row to accessibility services as
                // a checkbox with the same checked state as the ModusCheckbox inside it.
                Row(
                    modifier =
                    Modifier
                        .background(backgroundColor)
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)
                        .selectable(
                            selected = isChecked,
                            role = Role.Checkbox,
                            onClick = { onSortEvent(FilterSortEvent.SelectStatus(status)) },
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The row and the checkbox both send SelectStatus(status) for this entry,
                    // leaving the constructor's other arguments at their defaults.
                    ModusCheckbox(
                        checked = isChecked,
                        text = status.description,
                        onCheckedChange = { onSortEvent(FilterSortEvent.SelectStatus(status)) },
                    )
                }
            }
        }
        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider,
            )
        }
        // Footer layout depends on width. On tablet it has reset, a spacer and a compact done
        // button; on compact it has only a full-width done button.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            if (isTablet) {
                Text(
                    text = text(SharedRes.strings.reset),
                    modifier =
                    Modifier
                        .wrapContentWidth()
                        .align(Alignment.CenterVertically)
                        .kmpTestTag("statusReset").clickable { onSortEvent(FilterSortEvent.ResetStatus) },
                    color = ModusTheme.colors.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600,
                )
                // The weighted spacer takes all the free width, so done sits at the right edge and
                // reset stays at the left.
                Spacer(Modifier.weight(1f))
            }

            // Done is always enabled and only sends the Done event, so applying or dismissing the
            // filter is up to the event handler.
            ModusButton(
                text = text(SharedRes.strings.done),
                modifier = if (isTablet) {
                    Modifier.wrapContentWidth().kmpTestTag("statusDone")
                } else {
                    Modifier.fillMaxWidth().kmpTestTag("statusDone")
                },
                enabled = true,
                onClick = { onSortEvent(FilterSortEvent.Done) },
            )
        }
    }
}
