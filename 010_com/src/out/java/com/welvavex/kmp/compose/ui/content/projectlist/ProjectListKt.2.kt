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

@Composable
private fun FilterBarFilterButton(isEnabled: Boolean) {
    BadgedBox(
        badge = {
            // The badge dot is only shown while the filter is enabled
            if (isEnabled) {
                // The 9dp dot is shifted 4dp left and 6dp down, which pulls it in over the 28dp
                // icon inside the 30dp box.
                Badge(
                    modifier = Modifier
                        .size(9.dp)
                        .offset(x = (-4).dp, y = 6.dp),
                    backgroundColor = ModusTheme.colors.primary,
                ) { }
            }
        },
        modifier = Modifier.size(30.dp),
    ) {
        Icon(
            painter = painterResource(SharedRes.images.ic_filter),
            contentDescription = SharedRes.strings.wcag_filter_icon.text(),
            modifier = Modifier.size(28.dp),
            tint = ModusTheme.colors.onTertiary.copy(alpha = if (isEnabled) 1f else 0.4f),
        )
    }
}

@Composable
private fun FilterBarFilterChip(uiFilterSortState: FilterSortUIState, isEnabled: Boolean) {
    // The chip shows the applied sort field. The enabled state only changes its color.
    val sortText = fieldNameFromEnum(uiFilterSortState.appliedSortField)
    Text(
        text = sortText,
        modifier = Modifier.kmpTestTag("filterChipItem"),
        color = if (isEnabled) filterChipText else ModusTheme.colors.modusDisabledChipText,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun FilterSortIcons(uiFilterSortState: FilterSortUIState, isEnabled: Boolean) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The `when` covers both sort directions with no else branch, so adding a direction fails
        // to compile until it gets an icon. A null description leaves the arrow out of
        // screen-reader output.
        Icon(
            painter = when (uiFilterSortState.sortDirection) {
                SortDirection.Ascending ->
                    painterResource(SharedRes.images.arrow_upward)
                SortDirection.Descending ->
                    painterResource(SharedRes.images.arrow_downward)
            },
            contentDescription = null,
            modifier = Modifier
                .kmpTestTag("sortDownIcon")
                .size(22.dp),
            tint = if (isEnabled) filterChipText else ModusTheme.colors.modusDisabledChipText,
        )
        // Padding is applied before size, so the 8dp caret sits in a 24dp box (8 + 8 + 8) that
        // spaces it from the arrow. It is decorative, so it has no content description.
        Icon(
            painter = painterResource(SharedRes.images.ic_caret_down_filled),
            contentDescription = null,
            modifier = Modifier
                .kmpTestTag("sortDownIcon")
                .padding(8.dp)
                .size(8.dp),
            tint = if (isEnabled) filterChipText else ModusTheme.colors.modusDisabledChipText,
        )
    }
}
