/*
 * Draws a bar of project-list controls whose look comes entirely from the passed FilterSortUIState
 * and isEnabled. It keeps no state of its own apart from the remembered scroll position. Each tap
 * is only reported upward through a callback, so nothing changes on screen until the caller
 * updates the state and recomposes. The sort chip shows the label of the first sort entry marked
 * selected, or the sort_by string when none is. Its arrow points down when isSortByDescending is
 * true and up otherwise. When isEnabled is false, every control is disabled, and labels and icons
 * are dimmed to 0.4 alpha.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipBackgroundBlue
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Row of filter, sort, status and in-court chips shown above the project list.
@Composable
fun FilterBar(
    uiFilterSortState: FilterSortUIState,
    isEnabled: Boolean = true,
    onFilterTap: () -> Unit,
    onSortByTap: () -> Unit,
    onStatusTap: () -> Unit,
    onInCourtToggle: (Boolean) -> Unit,
) {
    // The height is fixed at 48dp with horizontalScroll, so extra chips scroll sideways instead of
    // wrapping or growing the bar. rememberScrollState keeps the scroll offset across
    // recompositions. Only the start edge is padded by 8dp, so the last chip can scroll up to the
    // end edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(start = 8.dp)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // With enabled set to isEnabled, onFilterTap is not called while the bar is disabled. The
        // filter icon button has no test-visible label other than its kmpTestTag, which tests use
        // to find it.
        IconButton(
            onClick = onFilterTap,
            modifier = Modifier.kmpTestTag("filterBarFilterIconTag"),
            enabled = isEnabled,
        ) {
            // The tint is a fixed theme colour, so the button's own disabled colouring does not
            // apply. The disabled look comes from the graphicsLayer alpha instead: 1 when enabled,
            // 0.4 when disabled.
            Icon(
                WelvavexIcons.Filter,
                modifier = Modifier.graphicsLayer(alpha = if (isEnabled) 1f else 0.4f),
                tint = ModusTheme.colors.primaryColor90,
                contentDescription = "Filter Icon",
            )
        }

        // Sort By Chip
        AssistChip(
            onClick = { onSortByTap() },
            label = {
                val sortParams =
                    uiFilterSortState.sortList.values.firstOrNull { value -> value.isSelected }
                Text(
                    text = sortParams?.label ?: text(SharedRes.strings.sort_by),
                    style = ModusTheme.typography.body1Regular,
                    color = ModusTheme.colors.modusLabelColor.copy(
                        alpha = if (isEnabled) 1f else 0.4f,
                    ),
                )
            },
            modifier = Modifier.padding(horizontal = 2.dp),
            enabled = isEnabled,
            trailingIcon = {
                Icon(
                    imageVector = if (uiFilterSortState.isSortByDescending) ModusIconIcons.ArrowDown else ModusIconIcons.ArrowUp,
                    contentDescription = if (uiFilterSortState.isSortByDescending) "Descending sort order" else "Ascending sort order",
                    modifier = Modifier.size(20.dp).graphicsLayerForMadani(),
                    tint = ModusTheme.colors.iconColorLight.copy(
                        alpha = if (isEnabled) 1f else 0.4f,
                    ),
                )
            },
            shape = RoundedCornerShape(25.dp),
            colors = AssistChipDefaults.assistChipColors(
                containerColor = filterChipBackgroundBlue,
                labelColor = filterChipText,
                disabledContainerColor = ModusTheme.colors.modusDisabledChipBackground.copy(
                    alpha = 0.4f,
                ),
            ),
            elevation = AssistChipDefaults.elevatedAssistChipElevation(
                elevation = 0.dp,
            ),
            border = if (!isEnabled) AssistChipDefaults.assistChipBorder(
                enabled = true,
                borderWidth = 0.dp,
            ) else null,
        )

        // Status Chip
        val statusChipText = text(SharedRes.strings.status) +
            if (uiFilterSortState.isSelectAllChecked()) {
                " (${text(SharedRes.strings.all)})"
            } else {
                " (${uiFilterSortState.appliedStatusFilter.size})"
            }
        // notAll is true as soon as any value in statusList is false. For example, {open: true,
        // closed: false} gives all() false, so notAll is true and the chip turns blue. An empty
        // statusList makes all() return true, so the chip keeps the plain filterChipBackground.
        // The label above comes from isSelectAllChecked and appliedStatusFilter, not from
        // statusList, so the text and the colour depend on separate fields of the state.
        val notAll = !uiFilterSortState.statusList.values.all { it }
        // The label is either "Status (All)" when isSelectAllChecked() holds, or the count of
        // applied status filters, for example "Status (3)" for three entries. When disabled, both
        // this chip and the sort chip get a zero-width border built with enabled = true. When
        // enabled, the border is null.
        AssistChip(
            onClick = onStatusTap,
            label = {
                Text(
                    text = statusChipText,
                    style = ModusTheme.typography.body1Regular,
                    color = ModusTheme.colors.modusLabelColor.copy(
                        alpha = if (isEnabled) 1f else 0.4f,
                    ),
                )
            },
            modifier = Modifier.padding(horizontal = 2.dp),
            enabled = isEnabled,
            trailingIcon = {
                Icon(
                    imageVector = ModusIconIcons.ArrowDown,
                    tint = ModusTheme.colors.iconColorLight.copy(
                        alpha = if (isEnabled) 1f else 0.4f,
                    ),
                    contentDescription = "Status Arrow",
                    modifier = Modifier.size(20.dp).graphicsLayerForMadani(),
                )
            },
            shape = RoundedCornerShape(25.dp),
            colors = AssistChipDefaults.assistChipColors(
                containerColor = if (notAll) filterChipBackgroundBlue else filterChipBackground,
                labelColor = filterChipText,
                disabledContainerColor = ModusTheme.colors.modusDisabledChipBackground.copy(
                    alpha = 0.4f,
                ),
            ),
            elevation = AssistChipDefaults.elevatedAssistChipElevation(
                elevation = 0.dp,
            ),
            border = if (!isEnabled) AssistChipDefaults.assistChipBorder(
                enabled = true,
                borderWidth = 0.dp,
            ) else null,
        )

        // In Court Chip
        FilterChip(
            selected = uiFilterSortState.hasInCourtItemsToggled,
            onClick = { onInCourtToggle(!uiFilterSortState.hasInCourtItemsToggled) },
            label = {
                Text(
                    text = text(SharedRes.strings.proms_court_items),
                    style = ModusTheme.typography.body1Regular,
                    color = ModusTheme.colors.modusLabelColor,
                )
            },
            modifier = Modifier.padding(horizontal = 2.dp),
            enabled = isEnabled,
            leadingIcon = if (uiFilterSortState.hasInCourtItemsToggled) {
                {
                    // onClick sends the negation of hasInCourtItemsToggled, so the chip only flips
                    // once the caller writes the new value back into the state. This chip follows
                    // isEnabled, so it ignores taps when the bar is disabled, and this
                    // checkmark dims.
                    Icon(
                        imageVector = ModusIconIcons.Checkmark,
                        contentDescription = "Toggle On",
                        tint = ModusTheme.colors.iconColorLight.copy(
                            alpha = if (isEnabled) 1f else 0.4f,
                        ),
                        modifier = Modifier.size(20.dp).graphicsLayerForMadani(),
                    )
                }
            } else {
                // When the in-court chip is not toggled it has no leading icon and uses
                // filterChipBackground. Once selected, it shows the checkmark and switches to
                // selectedContainerColor, the same blue used by the sort chip and by a partial
                // status filter.
                null
            },
            shape = RoundedCornerShape(25.dp),
            colors = FilterChipDefaults.filterChipColors(
                containerColor = filterChipBackground,
                labelColor = filterChipText,
                disabledContainerColor = ModusTheme.colors.modusDisabledChipBackground.copy(
                    alpha = 0.4f,
                ),
                selectedContainerColor = filterChipBackgroundBlue,
            ),
            elevation = FilterChipDefaults.elevatedFilterChipElevation(
                elevation = 0.dp,
            ),
        )
    }
}
