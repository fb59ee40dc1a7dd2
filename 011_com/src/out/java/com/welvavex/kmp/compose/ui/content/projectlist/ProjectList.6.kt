/*
 * Draws one row of a sort-options list for a single field, and keeps no state of its own. The
 * caller passes the current field-and-direction pair, and the row compares it with its own field
 * to decide the highlight, the radio state, the arrow icon and the direction label. Clicks are
 * reported back through onSortEvent: a SelectSort event from the row or its radio button, or a
 * ChangeSortDirection event from the arrow button.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun SortRow(
    sortField: SortField,
    selectedSortOption: Pair<SortField, SortDirection>,
    onSortEvent: (FilterSortEvent) -> Unit,
) {
    // Only the field decides selection; the direction in the pair matters only once this row is
    // the selected one.
    val isSelected = selectedSortOption.first == sortField

    val fieldName = fieldNameFromEnum(sortField)

    // The up arrow appears only when this row is selected and ascending. For example, with (Name,
    // Ascending) selected, the Name row shows up and every other row shows down.
    val sortDirectionImage = if (isSelected && selectedSortOption.second == SortDirection.Ascending) {
        SharedRes.images.arrow_upward
    } else {
        SharedRes.images.arrow_downward
    }

    // This when is exhaustive over SortField, so a new enum value will not compile until it gets a
    // tag here.
    val kmpTestTag = when (sortField) {
        SortField.Name -> "sortByProjectName"
        SortField.StartDate -> "sortByStartDate"
        SortField.TargetDate -> "sortByTargetDate"
        SortField.Status -> "sortByStatus"
        SortField.CreatedDate -> "sortByCreatedDate"
        SortField.LastOpened -> "sortByLastOpened"
    }

    Row(
        modifier = Modifier
            .kmpTestTag(kmpTestTag)
            .background(
                when (isSelected) {
                    // The selected row is set apart by background colour, as well as by the radio
                    // button below.
                    true -> ModusTheme.colors.surfaceVariant
                    else -> ModusTheme.colors.surface
                },
            )
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .selectable(
                selected = isSelected,
                role = Role.RadioButton,
                onClick = { onSortEvent(FilterSortEvent.SelectSort(sortField)) },
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The radio button sends the same SelectSort event as the selectable row, so tapping
        // either gives the same result.
        RadioButton(
            selected = isSelected,
            onClick = { onSortEvent(FilterSortEvent.SelectSort(sortField)) },
            colors = RadioButtonDefaults.colors(
                selectedColor = ModusTheme.colors.primary,
                unselectedColor = ModusTheme.colors.onSurface,
            ),
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = fieldName,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h5,
            )
            // Unselected rows are labelled Descending, which matches the down arrow they always
            // show.
            Text(
                text = sortDirectionText(sortField, if (isSelected) selectedSortOption.second else SortDirection.Descending),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h5,
            )
        }
        // The weighted spacer takes the leftover width, pushing the arrow button to the row's end.
        Spacer(Modifier.weight(1f))
        IconButton(
            onClick = {
                if (isSelected) {
                    // Flips the current direction: Descending becomes Ascending, and anything else
                    // becomes Descending. On an unselected row the button does nothing.
                    onSortEvent(
                        FilterSortEvent.ChangeSortDirection(
                            if (selectedSortOption.second == SortDirection.Descending) SortDirection.Ascending else SortDirection.Descending,
                        ),
                    )
                }
            },
            modifier = Modifier
                .kmpTestTag(
                    when (isSelected && selectedSortOption.second == SortDirection.Ascending) {
                        // The tag follows the same condition as the arrow image, so it names the
                        // icon that is actually shown.
                        true -> "upArrow"
                        else -> "downArrow"
                    },
                ),
        ) {
            // The field name is the image's content description, so the description does not
            // change with the direction shown.
            Image(
                painter = painterResource(sortDirectionImage),
                contentDescription = fieldName,
                modifier = Modifier.height(30.dp),
            )
        }
    }
}
