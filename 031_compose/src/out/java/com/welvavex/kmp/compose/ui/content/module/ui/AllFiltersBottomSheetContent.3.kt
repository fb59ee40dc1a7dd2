/*
 * Lays out a full-width tappable row for the all-filters sheet, with a text column that takes the
 * free width and a fixed-size icon at the end, all styled from the shared theme and tagged for UI
 * tests.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

// Draws one sort-by row: a label on the left, the current sort option under it, and a chevron
// icon on the right. Tapping the row invokes the given click callback.
@Composable
private fun SortByItem(
    sortOption: String,
    sortOptionClicked: () -> Unit
) {

    // Padding comes before heightIn and clickable, so the 16dp side margins are outside the tap
    // area and the ripple; heightIn sets only a minimum, so the row can grow past 72dp if the
    // texts wrap.
    val modifier = Modifier
        .fillMaxWidth()
        .padding(start = 16.dp, end = 16.dp)
        .heightIn(min = 72.dp)
        .clickable(onClick = {
            sortOptionClicked()
        }).kmpTestTag("AllFilter_SortBy")

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the column all the width left after the 24dp icon, so a long option
        // wraps instead of pushing the chevron off screen; spacedBy with CenterVertically keeps
        // the two texts centred as a group within any extra height.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start,
        ) {
            ModusText(
                text = SharedRes.strings.sort_by.text(),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface,
            )
            // The caller's string is shown exactly as passed, with no localisation or formatting
            // here.
            ModusText(
                text = sortOption,
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface,
            )
        }
        // The tint recolours the chevron with onSurface so it matches both texts.
        Icon(
            painter = painterResource(SharedRes.images.chevron_right),
            contentDescription = "FilterChip Arrow Icon",
            modifier = Modifier.size(24.dp),
            tint = ModusTheme.colors.onSurface,
        )
    }
}
