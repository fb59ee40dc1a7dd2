/*
 * Renders one selectable row of a sort menu for a single sort field: a radio button, the field's
 * name, its direction text and an arrow button. Selection and direction come from the caller's
 * selectedSortOption pair, whose second value is compared against "asc" and "desc". The row holds
 * no state of its own and reports taps only as FilterSortEvent values through onSortEvent. Tapping
 * the row or the radio button sends SelectSort, while the arrow sends ChangeSortDirection only
 * when this row is the selected one.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import com.welvavex.kmp.compose.theme.iconUnselectedTint
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun SortRow(
    sortField: SortField,
    selectedSortOption: Pair<SortField, String>,
    onSortEvent: (FilterSortEvent) -> Unit
) {
    // The row counts as selected only when the pair's field equals this row's field; every other
    // row shows descending text and a down arrow.
    val isSelected = selectedSortOption.first == sortField
    val displayName = fieldNameFromEnum(sortField)
    // The up arrow appears only for the selected field with "asc"; any other second value falls
    // back to the down arrow.
    val sortDirectionImage =
        if (isSelected && selectedSortOption.second == "asc") {
            SharedRes.images.arrow_upward
        } else {
            SharedRes.images.arrow_downward
        }
    // Shared by the row's selectable modifier and the radio button, so both send the same event.
    val onClick = { onSortEvent(FilterSortEvent.SelectSort(sortField)) }

    // The when covers every SortField case, so adding an enum value needs a new test tag here.
    Row(
        modifier = kmpTestTag(
            Modifier
        ,when(sortField){
                SortField.CreatedDate -> "sortByCreatedDate"
                SortField.Name -> "sortByProjectName"
                SortField.Status -> "sortByStatus"
                SortField.StartDate -> "sortByStartDate"
                SortField.TargetDate -> "sortByTargetDate"
            })
            .background(if (isSelected) ModusTheme.colors.surfaceVariant else ModusTheme.colors.surface)
            .fillMaxWidth()
            .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)
            .selectable(
                selected = isSelected,
                onClick = onClick,
                role = Role.RadioButton
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(
            selected = isSelected,
            onClick = onClick,
            colors = RadioButtonDefaults.colors(
                selectedColor = ModusTheme.colors.primary,
                unselectedColor = ModusTheme.colors.onSurface
            )
        )

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = displayName,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h5
            )

            // Unselected rows always pass "desc", which matches the down arrow they display.
            Text(
                text = sortDirectionText(
                    sortField,
                    if (isSelected) selectedSortOption.second else "desc"
                ),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h5
            )
        }

        // The weighted spacer takes the leftover width and pushes the arrow button to the row's
        // end.
        Spacer(modifier = Modifier.weight(1f))

        // On an unselected row, tapping the arrow sends no event.
        IconButton(onClick = {
            // Toggle the sort direction of the selected field
            if (isSelected) {
                // Any second value other than "desc" becomes "desc". For example, the selected
                // Name field with "asc" emits ChangeSortDirection("desc").
                onSortEvent(
                    FilterSortEvent.ChangeSortDirection(
                        if (selectedSortOption.second == "desc") "asc" else "desc"
                    )
                )
            }
        },
                modifier =kmpTestTag(
                Modifier,
                if (isSelected && selectedSortOption.second == "asc") "upArrow" else "downArrow"
                )) {
            // The description reads descending for unselected rows or "desc", and ascending
            // otherwise, followed by the field's display name.
            Icon(
                painter = painterResource(sortDirectionImage),
                contentDescription = if (!isSelected || selectedSortOption.second == "desc") (text(SharedRes.strings.wcag_sort_desc_order_of) + " " + displayName)
                     else (text(SharedRes.strings.wcag_sort_asc_order_of) + " " + displayName),
                modifier = Modifier.size(24.dp),
                tint = (if (isSelected) ModusTheme.colors.primary else iconUnselectedTint)
            )
        }
    }
}
