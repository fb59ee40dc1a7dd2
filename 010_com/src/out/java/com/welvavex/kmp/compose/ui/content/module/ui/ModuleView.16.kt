/*
 * Private composables build two filter chips for a module screen and a semantics helper for
 * bottom-bar tabs. Each chip hands a title slot and a content slot to QuickScanIconChip with
 * expanded set to false and reports clicks upward only through the onClickEvent callback. The
 * chips keep no state of their own, so what they show is computed from the arguments on each
 * recomposition.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

/**
 * Shows a fixed queries title with a dropdown arrow, plus a clear icon whose click asks the caller
 * to reset the query.
 */
@Composable
private fun QueriesChip(
    selectedQueryUiState: QueryState,
    onClickEvent: (ModuleViewEvents) -> Unit
) {
    val title = stringResource(SharedRes.strings.queries_upper)
    QuickScanIconChip(
        expanded = false,
        chipTitle = {
            ModusText(
                text = title,
                style = ModusTheme.typography.button2,
                color = ModusTheme.colors.onSurface
            )
        },
        chipContent = {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowDropDown,
                    contentDescription = "QueryChip Drop Down Icon",
                    modifier = Modifier.kmpTestTag("queryChipDropDownIcon"),
                    tint = ModusTheme.colors.onSurface
                )
                // The clear icon needs both conditions: a GIS query whose queryId is -1L, or a
                // non-GIS query with any id, shows only the arrow.
                if (selectedQueryUiState.isGisQuery && selectedQueryUiState.queryId != -1L) {
                    Icon(
                        painter = painterResource(SharedRes.images.ic_text_clear),
                        contentDescription = "Clear Query Chip Icon",
                        modifier = Modifier
                            .kmpTestTag("queryChipClearIcon")
                            .padding(start = 4.dp)
                            .clickable {
                                // The chip changes nothing itself; the caller must handle
                                // ResetToDefaultQueryEvent and pass in a new QueryState.
                                onClickEvent(ModuleViewEvents.ResetToDefaultQueryEvent)
                            },
                        tint = ModusTheme.colors.onSurface
                    )
                }
            }
        }
    )
}

@Composable
private fun SortByChip(
    selectedSortOptions: List<SortOptionsListState>,
    onClickEvent: (ModuleViewEvents) -> Unit
) {
    // indexOfFirst gives -1 when nothing is selected, which maps to null; if several options are
    // selected, the first wins, so for [a unselected, b selected, c selected] the chip shows b.
    val appliedSortOption = when (val index = selectedSortOptions.indexOfFirst { it.selected }) {
        -1 -> null
        else -> selectedSortOptions[index]
    }
    // A selected option's title is used as it is, while the fallback text is uppercased.
    val sortOption = appliedSortOption?.title ?: stringResource(SharedRes.strings.sort_by).uppercase()
    // Stays null when no option is selected, and that is what hides the direction icon below.
    val isAscending = appliedSortOption?.isAscending
    QuickScanIconChip(
        expanded = false,
        chipTitle = {
            ModusText(
                text = sortOption,
                style = ModusTheme.typography.button2,
                color = ModusTheme.colors.onSurface
            )
        },
        modifier = Modifier.kmpTestTag("sortByChip"),
        chipContent = {
            if (isAscending != null) {
                // Painter, description and test tag all follow the same flag: true gives the
                // upward arrow, false the downward one.
                Icon(
                    painter = if (isAscending) painterResource(SharedRes.images.arrow_upward)
                    else painterResource(SharedRes.images.arrow_downward),
                    contentDescription = if (isAscending) "Sort By Ascending Icon"
                    else "Sort By Descending Icon",
                    modifier = if (isAscending) Modifier.kmpTestTag("SortByChipAscendingIcon")
                    else Modifier.kmpTestTag("SortByChipDescendingIcon"),
                    tint = ModusTheme.colors.onSurface
                )
            }
        }
    )
}

/**
 * Meant for a semantics block: it marks the node as a tab and replaces its content description
 * with the label.
 */
private fun SemanticsPropertyReceiver.bottomBarTabSemantics(label: String) {
    role = Role.Tab
    contentDescription = label
}
