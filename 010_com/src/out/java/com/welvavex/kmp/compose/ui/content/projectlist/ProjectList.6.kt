package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

/**
 * Selectable sort-field row with its label, direction text and a button that flips the sort direction.
 */
@Composable
@Suppress("LongMethod")
fun SortRow(
    sortField: SortField,
    selectedSortOption: Pair<SortField, SortDirection>,
    onSortEvent: (event: FilterSortEvent) -> Unit,
) {
    val isRowSelected = selectedSortOption.first == sortField
    val fieldName = fieldNameFromEnum(sortField)
    // Unselected rows always show the downward arrow, whatever the current direction. Only the
    // selected row in ascending order shows the upward one.
    val sortDirectionImage = if (isRowSelected &&
        selectedSortOption.second == SortDirection.Ascending
    ) {
        SharedRes.images.arrow_upward
    } else {
        SharedRes.images.arrow_downward
    }

    // This `when` lists every field with no fallback. A new SortField will not compile until it
    // gets a tag here.
    val sortRadioButtonTag =
        when (sortField) {
            SortField.LastOpened -> "sortByLastOpened"
            SortField.CreatedDate -> "sortByCreatedDate"
            SortField.Name -> "sortByProjectName"
            SortField.Status -> "sortByStatus"
            SortField.StartDate -> "sortByStartDate"
            SortField.TargetDate -> "sortByTargetDate"
        }
    val rowBackground =
        if (isRowSelected) {
            ModusTheme.colors.surfaceVariant
        } else {
            ModusTheme.colors.surface
        }

    // Background comes before padding, so the padded area is tinted too. The selectable wraps the
    // whole padded row.
    val rowModifier =
        Modifier
            .kmpTestTag(sortRadioButtonTag)
            .background(rowBackground)
            .fillMaxWidth()
            .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)
            .selectable(
                selected = isRowSelected,
                role = Role.RadioButton,
                onClick = {
                    onSortEvent(FilterSortEvent.SelectSort(sortField))
                },
            )

    Row(modifier = rowModifier, verticalAlignment = Alignment.CenterVertically) {
        // The radio button sends the same SelectSort event as the row's selectable, so a tap on
        // either selects this field.
        RadioButton(
            selected = isRowSelected,
            onClick = {
                onSortEvent(FilterSortEvent.SelectSort(sortField))
            },
            colors =
            RadioButtonDefaults.colors(
                selectedColor = ModusTheme.colors.primary,
                unselectedColor = ModusTheme.colors.onSurface,
            ),
        )
        Column {
            Text(
                fieldName,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h5,
            )
            // Unselected rows preview Descending, matching the downward arrow they show.
            Text(
                sortDirectionText(
                    sortField,
                    if (isRowSelected) selectedSortOption.second else SortDirection.Descending,
                ),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h5,
            )
        }

        // The weighted spacer pushes the direction button to the end edge.
        Spacer(Modifier.weight(1f))

        IconButton(
            onClick = {
                // Only the selected row can flip its direction
                if (isRowSelected) {
                    // Descending flips to Ascending, and any other direction flips to Descending.
                    onSortEvent(
                        FilterSortEvent.ChangeSortDirection(
                            if (selectedSortOption.second == SortDirection.Descending) {
                                SortDirection.Ascending
                            } else {
                                SortDirection.Descending
                            },
                        ),
                    )
                }
            },
            modifier =
            Modifier.kmpTestTag(
                if (isRowSelected &&
                    selectedSortOption.second == SortDirection.Ascending
                ) {
                    "upArrow"
                } else {
                    "downArrow"
                },
            ),
        ) {
            // The description gives the field name, not the sort direction.
            Icon(
                painter = painterResource(sortDirectionImage),
                contentDescription = fieldName,
            )
        }
    }
}
