/*
 * Renders the entry point for saved queries in the all-filters bottom sheet: a fixed localized
 * heading above the currently selected query, with a trailing chevron. The composable only reports
 * taps through the callback and holds no state, so the caller supplies the query text and decides
 * what a tap opens.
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

// Saved-filter row: a clickable item with the query text and a chevron icon,
// followed by a divider.
@Composable
private fun SavedFiltersItem(
    selectedQuery: String,
    queryClicked: () -> Unit,
) {
    // Padding comes before clickable, so the 16dp side margins are not tappable. The 72dp minimum
    // height applies to the area inside them. The test tag is attached to the tappable node.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp)
                .heightIn(min = 72.dp)
                .clickable { queryClicked() }
                .kmpTestTag("AllFilter_SavedFilters"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Weight 1f gives the text column all width left beside the 24dp icon, so a long query
        // wraps rather than pushing the chevron out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start,
        ) {
            ModusText(
                text = text(SharedRes.strings.queries),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface,
            )
            ModusText(
                text = selectedQuery,
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface,
            )
        }
        Icon(
            painter = painterResource(SharedRes.images.chevron_right),
            contentDescription = "FilterChip Arrow Icon",
            modifier = Modifier.size(24.dp),
            tint = ModusTheme.colors.onSurface,
        )
    }
    // Divider is emitted outside the Row, so it gets neither the row padding nor the click
    // handling.
    Divider()
}
