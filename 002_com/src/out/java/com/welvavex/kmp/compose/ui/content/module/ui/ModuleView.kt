/*
 * Renders the sort-by assist chip by first reducing the selected options to a label plus an
 * optional sort direction, which then decides whether a leading direction arrow appears. The chip
 * is styled with the shared filter-chip theme colors and a fixed down-arrow trailing icon, and a
 * click only forwards SortByChipEvent to the caller's handler without changing any state here.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import kotlin.collections.first

// Sort-by chip: shows the selected sort option (or the number of selected options)
// and reports clicks as SortByChipEvent.
@Composable
private fun SortByChip(
    selectedSortOptions: List<SortOptionsListState>,
    onClickEvent: (ModuleViewEvents) -> Unit
) {
    // Label text and sort direction; the direction is only known for a single option.
    val sortByText: Pair<String, Boolean?> = when {
        // With several options the label shows their count and the direction is null, so no arrow
        // is drawn; for example, three selected options give the sort_by text followed by "(3)".
        selectedSortOptions.size > 1 ->
            Pair("${text(SharedRes.strings.sort_by)} (${selectedSortOptions.size})", null)
        // With exactly one option, its displayName becomes the label and its isAscending flag
        // picks the arrow.
        selectedSortOptions.size == 1 -> {
            // first() cannot throw here because the size check above guarantees exactly one
            // element.
            Pair(
                selectedSortOptions.first().displayName,
                selectedSortOptions.first().isAscending
            )
        }
        else -> Pair("${text(SharedRes.strings.sort_by)} (1)", null)
    }

    // The trailing arrow is drawn whatever the selection, so the chip always looks openable.
    AssistChip(
        modifier = Modifier.padding(horizontal = 2.dp),
        label = {
            ModusText(sortByText.first, ModusTheme.typography.button2, textColor = ModusTheme.colors.onSurface)
        },
        leadingIcon = {
            if (sortByText.second != null) {
                // Reached only in the single-option case, since the other branches leave the
                // direction null.
                Icon(
                    painter = if (sortByText.second == true) {
                        // True selects the upward arrow, matching the ascending description and
                        // test tag; false selects the downward set.
                        painterResource(SharedRes.images.arrow_upward)
                    } else painterResource(SharedRes.images.arrow_downward),
                    contentDescription = if (sortByText.second == true) {
                        "Sort By Ascending Icon"
                    } else "Sort By Descending Icon",
                    modifier = Modifier.kmpTestTag(if (sortByText.second == true) "SortByChipAscendingIcon" else "SortByChipDescendingIcon"),
                    tint = ModusTheme.colors.onSurface
                )
            }
        },
        trailingIcon = {
            ChipClickableArrow(
                painterResource(SharedRes.images.chip_arrow_down),
                ModusTheme.colors.onSurface
            )
        },
        shape = RoundedCornerShape(25.dp),
        colors = AssistChipDefaults.assistChipColors(
            containerColor = filterChipBackground,
            labelColor = filterChipText,
        ),
        elevation = AssistChipDefaults.elevatedAssistChipElevation(1.dp),
        onClick = {
            onClickEvent(ModuleViewEvents.SortByChipEvent)
        },
    )
}
