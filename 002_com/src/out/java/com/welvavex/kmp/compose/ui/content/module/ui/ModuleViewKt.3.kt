/*
 * Renders the module screen's filter bar: an icon button that opens all filters, followed by a
 * horizontally scrolling row of filter chips built from the view model's selected query and sort
 * options. User taps never change state here directly; they are turned into ModuleViewEvents and
 * passed to the view model through raiseEvent or a callback.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BadgedBox
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

@Composable
private fun AllFilterBar(
    moduleViewModel: ModuleViewModel
) {
    // The no-argument collectAsState works on a StateFlow, so this subscribes for the life of the
    // composable. The State object, not its current value, is handed on so that the row content
    // reads it and recomposes when it changes.
    val selectedQueryUiState = moduleViewModel.selectedQueryUiState.collectAsState()
    val sortOptions = moduleViewModel.sortOptionsMapUiState
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        IconButton(
            modifier = Modifier.kmpTestTag("AllFilterIcon"),
            onClick = {
                moduleViewModel.raiseEvent(ModuleViewEvents.AllFiltersIconEvent)
            }) {
            // The badge content comes from allFilterBarBadge, which receives the whole view model
            // and decides what to show over the 30dp icon area.
            BadgedBox(badge = {
                allFilterBarBadge(moduleViewModel)
            }, modifier = Modifier.size(30.dp)) {
                // The tint follows the system dark-theme setting rather than ModusTheme colors:
                // white in dark mode, dark gray otherwise.
                Icon(
                    imageVector = Icons.Default.FilterList,
                    tint = if (isSystemInDarkTheme()) Color.White else Color.DarkGray,
                    contentDescription = "All Filters"
                )
            }
        }

        LazyRow {
            // `this` is the LazyListScope, which lets the helper emit lazy items directly into
            // this row.
            allFilterBarRowContent(moduleViewModel, selectedQueryUiState, sortOptions, this)
        }
    }
}


/**
 * Shows the selected query as a chip and reports a QueryChipClickEvent when tapped, leaving the
 * response to the caller.
 */
@Composable
private fun QueriesChip(
    selectedQueryUiState: QueryState,
    onClickEvent: (ModuleViewEvents) -> Unit
) {
    AssistChip(
        modifier = Modifier
            .padding(horizontal = 2.dp),
        onClick = { onClickEvent(ModuleViewEvents.QueryChipClickEvent) },
        label = {
            ModusText(
                text = "(${selectedQueryUiState.count}) ${selectedQueryUiState.title}",
                style = ModusTheme.typography.button2,
                color = ModusTheme.colors.onSurface
            )
        },
        trailingIcon = {
            Icon(
                imageVector = Icons.Filled.ArrowDropDown,
                tint = Color.White,
                contentDescription = "Icon Close"
            )
        },
        shape = RoundedCornerShape(25.dp),
        colors = AssistChipDefaults.assistChipColors(
            containerColor = filterChipBackground,
            labelColor = filterChipText
        ),
        elevation = AssistChipDefaults.elevatedAssistChipElevation(
            elevation = 1.dp
        )
    )
}
