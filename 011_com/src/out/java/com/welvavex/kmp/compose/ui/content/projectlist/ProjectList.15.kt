/*
 * Small Compose pieces for the project list's filter and sort controls: chip labels, a caret and a
 * tick icon, a sort direction icon, and a click adapter that turns a settings item into a project
 * action. The chip label and icon composables pick the disabled chip color when isEnabled is false
 * and filterChipText otherwise, so a chip's text and icons dim together. None of them holds state;
 * each reads only its parameters, string and image resources, and the theme.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.theme.iconUnselectedTint
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectAction
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun FilterChipStatusText(
    isEnabled: Boolean,
    statusChipText: String
) {
    Text(
        text = statusChipText,
        modifier = Modifier.kmpTestTag(keyAndId = "filterChipItem"),
        color = if (!isEnabled) ModusTheme.colors.modusDisabledChipText else filterChipText,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun SortDownIcon(isEnabled: Boolean) {
    Icon(
        painter = painterResource(SharedRes.images.ic_caret_down_filled),
        contentDescription = null, // no description needed
        modifier = Modifier
            .kmpTestTag(keyAndId = "sortDownIcon")
            .padding(8.dp)
            .size(8.dp),
        tint = if (!isEnabled) ModusTheme.colors.modusDisabledChipText else filterChipText
    )
}

@Composable
fun InCourtTickIcon(isEnabled: Boolean) {
    Icon(
        painter = painterResource(SharedRes.images.in_court_tick),
        contentDescription = null, // no description needed
        modifier = Modifier.size(16.dp),
        tint = if (!isEnabled) ModusTheme.colors.modusDisabledChipText else filterChipText
    )
}

@Composable
fun InCourtChipText(
    uiFilterSortState: FilterSortUIState,
    isEnabled: Boolean
) {
    // The label follows the toggle: the in-court badge while in-court items are toggled on, the
    // all-courts badge otherwise.
    val currentStatusChipText = if (uiFilterSortState.hasInCourtItemsToggled) {
        text(SharedRes.strings.badge_in_court)
    } else text(SharedRes.strings.badge_court_all)

    Text(
        text = currentStatusChipText,
        modifier = Modifier.kmpTestTag(keyAndId = "filterChipInCourtItem"),
        color = if (!isEnabled) ModusTheme.colors.modusDisabledChipText else filterChipText,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun SortDirectionIcon(
    selectedSortOption: Pair<SortField, SortDirection>,
    sortDirectionImage: ImageResource,
    fieldName: String,
    isSelected: Boolean
) {
    // Only the pair's second element decides the phrase; any direction other than Descending gets
    // the ascending wording, and the field name follows after a space.
    val sortDirectionDescriptionVal =
        if (selectedSortOption.second == SortDirection.Descending) {
            text(SharedRes.strings.wcag_sort_desc_order_of)
        } else {
            text(SharedRes.strings.wcag_sort_asc_order_of)
        }
    // This icon uses the Material (not Material 3) Icon.
    androidx.compose.material.Icon(
        painter = painterResource(sortDirectionImage),
        contentDescription = "$sortDirectionDescriptionVal $fieldName",
        modifier = Modifier.size(24.dp),
        tint = if (isSelected) {
            ModusTheme.colors.primary
        } else iconUnselectedTint,
    )
}

// Maps the clicked settings item to its project action.
fun onActionItemClick(
    onActionClick: (ProjectAction) -> Unit,
    item: SettingsItem,
    index: Int
) {
    // Only the item's id is used; ProjectAction.from turns it into the action passed to the
    // callback.
    onActionClick(ProjectAction.from(item.id))
}
