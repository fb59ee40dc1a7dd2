/*
 * Builds the small pieces shown inside two filter chips and sets the accessibility semantics for a
 * tab. The query chip content always shows a drop-down arrow. It adds a clear icon only under a
 * condition, and tapping that icon reports a reset event through the caller's callback. The
 * sort-by pieces draw the chosen option's label and an arrow for the sort direction. The chips
 * hold no state of their own.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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

// Private composables that build the content of the query chip and the sort-by chip,
// and the semantics setter used by the bottom bar tabs.
@Composable
private fun queriesChipContent(
    selectedQueryUiState: QueryState,
    onClickEvent: (ModuleViewEvents) -> Unit
) {
    // Lays the icons out left to right and centres them vertically.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The drop-down arrow is drawn whatever the query state is.
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = "QueryChip Drop Down Icon",
            modifier = Modifier.kmpTestTag("queryChipDropDownIcon"),
            tint = ModusTheme.colors.onSurface
        )
        // The clear icon is only offered for a selected GIS query
        if (selectedQueryUiState.isGisQuery && selectedQueryUiState.queryId != -1L) {
            // Both conditions must hold, so a GIS query whose queryId is -1L gets no clear icon.
            Icon(
                painter = painterResource(SharedRes.images.ic_text_clear),
                contentDescription = "Clear Query Chip Icon",
                modifier = Modifier
                    .kmpTestTag("queryChipClearIcon")
                    .padding(
                        start = 4.dp
                    )
                    .clickable {
                        // This only hands the event to the caller, and the chip redraws once the
                        // caller passes in a new QueryState.
                        onClickEvent(ModuleViewEvents.ResetToDefaultQueryEvent)
                    },
                tint = ModusTheme.colors.onSurface
            )
        }
    }
}

@Composable
private fun sortByChipText(sortOption: String) {
    // Draws the sort option string exactly as it is given.
    ModusText(
        text = sortOption,
        style = ModusTheme.typography.button2,
        color = ModusTheme.colors.onSurface
    )
}

@Composable
private fun sortByChipIcon(isAscending: Boolean?) {

    // A null direction draws no icon at all.
    isAscending?.let {
        // Inside let, isAscending is smart-cast to Boolean, so each when covers true and false
        // without an else branch.
        Icon(
            painter = when (isAscending) {
                true -> {
                    painterResource(SharedRes.images.arrow_upward)
                }

                // The painter, description and test tag all follow one flag, so false gives
                // arrow_downward, "Sort By Descending Icon" and "SortByChipDescendingIcon".
                false -> {
                    painterResource(SharedRes.images.arrow_downward)
                }
            },
            contentDescription = when (isAscending) {
                true -> "Sort By Ascending Icon"
                false -> "Sort By Descending Icon"
            },
            modifier = Modifier.kmpTestTag(
                testTag = when (isAscending) {
                    true -> "SortByChipAscendingIcon"
                    false -> "SortByChipDescendingIcon"
                }
            ),
            tint = ModusTheme.colors.onSurface
        )
    }
}

private fun SemanticsPropertyReceiver.bottomBarTabSemantics(label: String) {
    // Accessibility services announce the element as a tab and read the label as its description.
    role = Role.Tab
    contentDescription = label
}
