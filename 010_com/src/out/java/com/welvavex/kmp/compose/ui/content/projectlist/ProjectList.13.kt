package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.theme.iconUnselectedTint
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectAction
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource
import androidx.compose.material.Icon as MaterialIcon

// Project list screen helpers: the filter chip contents, the sort row icon and the
// more-actions click handler used by the sheet.

@Composable
private fun StatusChipText(
    isEnabled: Boolean,
    statusChipText: String,
) {
    Text(
        text = statusChipText,
        modifier =
            Modifier
                .kmpTestTag("filterChipItem"),
        color = if (!isEnabled) ModusTheme.colors.modusDisabledChipText else filterChipText,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun SortDownIcon(isEnabled: Boolean) {
    // Padding is applied before size, so the 8dp caret sits inside 8dp on each side, taking a 24dp
    // footprint in total.
    Icon(
        painter = painterResource(SharedRes.images.ic_caret_down_filled),
        contentDescription = null,
        modifier =
            Modifier
                .kmpTestTag("sortDownIcon")
                .padding(8.dp)
                .size(8.dp),
        tint = if (!isEnabled) ModusTheme.colors.modusDisabledChipText else filterChipText,
    )
}

@Composable
private fun InCourtTickIcon(
    isEnabled: Boolean,
) {
    // With no content description, the tick is skipped by screen readers and the chip text carries
    // the meaning.
    Icon(
        painter = painterResource(SharedRes.images.in_court_tick),
        contentDescription = null,
        modifier =
            Modifier
                .size(16.dp),
        tint = if (!isEnabled) ModusTheme.colors.modusDisabledChipText else filterChipText,
    )
}

@Composable
private fun InCourtChipText(
    uiFilterSortState: FilterSortUIState,
    isEnabled: Boolean,
) {
    // When the toggle is off, the chip reads as showing every court state.
    val statusChipText =
        if (uiFilterSortState.hasInCourtItemsToggled) {
            text(
                SharedRes.strings.badge_in_court,
            )
        } else {
            text(
                SharedRes.strings.badge_court_all,
            )
        }
    Text(
        text = statusChipText,
        modifier =
            Modifier
                .kmpTestTag("filterChipInCourtItem"),
        color = if (!isEnabled) ModusTheme.colors.modusDisabledChipText else filterChipText,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun SortRowLabel(
    selectedSortOption: Pair<SortField, SortDirection>,
    sortDirectionImage: ImageResource,
    fieldName: String,
    isSelected: Boolean,
) {
    // The direction comes from the selected option, not from this row, so every row announces the
    // selected sort's direction. Only Descending picks the descending phrase; any other value uses
    // the ascending one.
    val sortDirection =
        if (selectedSortOption.second == SortDirection.Descending) {
            text(
                SharedRes.strings.wcag_sort_desc_order_of,
            )
        } else {
            text(
                SharedRes.strings.wcag_sort_asc_order_of,
            )
        }
    // The spoken label joins the direction phrase and the field name, so a screen reader hears
    // both the order and the column from a single icon.
    MaterialIcon(
        painter = painterResource(sortDirectionImage),
        contentDescription = "$sortDirection $fieldName",
        modifier = Modifier.size(24.dp),
        tint =
            if (isSelected) {
                ModusTheme.colors.primary
            } else {
                iconUnselectedTint
            },
    )
}

/**
 * The action is resolved from the item's id alone, so the sheet's item ids must match what
 * ProjectAction.from accepts.
 */
private fun actionClickHandler(
    onActionClick: (ProjectAction) -> Unit,
    item: SettingsItem,
    index: Int,
) {
    val action = ProjectAction.from(item.id)
    onActionClick(action)
}
