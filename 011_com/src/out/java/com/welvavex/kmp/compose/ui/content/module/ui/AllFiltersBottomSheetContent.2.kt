/*
 * Renders one clickable sort row: a column with a fixed heading and the caller's current sort
 * option beside a chevron icon. It holds no state, so the caller owns the selected option and
 * handles taps through the callback.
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

// Clickable row showing the "sort by" label, the selected sort option and a chevron.
@Composable
private fun SortByItem(
    sortOption: String,
    sortOptionClicked: () -> Unit
) {
    // Because clickable comes after padding in the chain, the 16dp side insets are not part of the
    // touch area; heightIn lets the row grow past 72dp when the text wraps.
    Row(
        modifier = kmpTestTag(
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp)
                .heightIn(min = 72.dp)
                .clickable {
                    sortOptionClicked()
                }, "AllFilter_SortBy"
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the column all width left after the 24dp icon, so long option text wraps
        // instead of pushing the chevron out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start
        ) {
            ModusText(
                text = text(SharedRes.strings.sort_by),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface
            )
            // The option string is shown exactly as passed, with no localization here.
            ModusText(
                text = sortOption,
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface
            )
        }
        Icon(
            painter = painterResource(SharedRes.images.chevron_right),
            contentDescription = "FilterChip Arrow Icon",
            modifier = Modifier.size(24.dp),
            tint = ModusTheme.colors.onSurface
        )
    }
}
