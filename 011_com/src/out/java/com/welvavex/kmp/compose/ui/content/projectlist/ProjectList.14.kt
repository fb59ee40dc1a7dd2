/*
 * Composes the parts of a filter-and-sort chip: a filter icon with an optional dot badge, a bold
 * label naming the applied sort field, and a row holding a direction arrow and a small caret. Each
 * piece takes an isEnabled flag that switches its colors between the disabled chip text color and
 * the normal chip text color, and the last two read what they show from a FilterSortUIState.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

@Suppress("FunctionName")
@Composable
private fun filterBarBadgedIcon(isEnabled: Boolean) {
    // The 30dp box is 2dp larger than the 28dp icon inside it, so the badge has room at the
    // corner.
    BadgedBox(
        modifier = Modifier.size(30.dp),
        badge = {
            if (isEnabled) {
                // The badge appears only while enabled, and its empty content leaves a plain 9dp
                // dot. The negative x and positive y offsets pull the dot inward from the corner
                // so it overlaps the icon.
                Badge(
                    modifier = Modifier
                        .size(9.dp)
                        .offset(x = (-4).dp, y = 6.dp),
                    backgroundColor = ModusTheme.colors.primary,
                ) {}
            }
        }
    ) {
        Icon(
            modifier = Modifier.size(28.dp),
            painter = painterResource(SharedRes.images.ic_filter),
            contentDescription = text(SharedRes.strings.wcag_filter_icon),
            // Dimmed when the filter bar is disabled.
            tint = ModusTheme.colors.onTertiary.copy(alpha = if (isEnabled) 1f else 0.4f),
        )
    }
}

@Suppress("FunctionName")
@Composable
private fun filterBarChipLabel(uiFilterSortState: FilterSortUIState, isEnabled: Boolean) {
    // The label text comes from fieldNameFromEnum applied to the applied sort field, not from the
    // sort direction.
    val fieldName = fieldNameFromEnum(uiFilterSortState.appliedSortField)
    Text(
        modifier = Modifier.kmpTestTag("filterChipItem"),
        text = fieldName,
        color = if (!isEnabled) {
            ModusTheme.colors.modusDisabledChipText
        } else {
            filterChipText
        },
        fontWeight = FontWeight.Bold
    )
}

@Suppress("FunctionName")
@Composable
private fun filterBarSortIcons(uiFilterSortState: FilterSortUIState, isEnabled: Boolean) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier,
    ) {
        val iconModifier =
            Modifier
                .kmpTestTag("sortDownIcon")
                .size(22.dp)
        Icon(
            modifier = iconModifier,
            painter = when (uiFilterSortState.sortDirection) {
                SortDirection.Descending -> painterResource(SharedRes.images.arrow_downward)
                SortDirection.Ascending -> painterResource(SharedRes.images.arrow_upward)
            },
            contentDescription = null,
            tint = if (!isEnabled) {
                ModusTheme.colors.modusDisabledChipText
            } else {
                filterChipText
            }
        )
        // Padding comes before size, so the caret glyph is 8dp but takes 8 + 8 + 8 = 24dp in each
        // direction.
        Icon(
            modifier = Modifier
                .kmpTestTag("sortDownIcon")
                .padding(8.dp)
                .size(8.dp),
            painter = painterResource(SharedRes.images.ic_caret_down_filled),
            contentDescription = null,
            tint = if (!isEnabled) {
                ModusTheme.colors.modusDisabledChipText
            } else {
                filterChipText
            }
        )
    }
}
