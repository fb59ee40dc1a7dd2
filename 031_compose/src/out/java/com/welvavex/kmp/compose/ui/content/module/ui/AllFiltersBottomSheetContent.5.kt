/*
 * Renders one full-width, tappable entry that shows a localized heading above the currently
 * selected query, with a trailing chevron, and then a divider. Any tap on the row calls the
 * supplied callback. Text and images come from shared resources, and colors and typography come
 * from ModusTheme.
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

// Saved-filters row: a tappable row with the "queries" label, the selected query and a chevron icon.
@Composable
private fun SavedFiltersItem(
    selectedQuery: String,
    queryClicked: () -> Unit,
) {
    // Padding comes before clickable, so the 16dp side margins are not tappable. The row is at
    // least 72dp tall and can grow if the text needs more room.
    val modifier = Modifier
        .fillMaxWidth()
        .padding(start = 16.dp, end = 16.dp)
        .heightIn(min = 72.dp)
        .clickable { queryClicked() }
        .kmpTestTag("AllFilter_SavedFilters")

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the column all the width the icon does not use, which pushes the chevron
        // to the end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start,
        ) {
            ModusText(
                text = SharedRes.strings.queries.text(),
                styleProvider = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface,
            )

            ModusText(
                text = selectedQuery,
                styleProvider = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface,
            )
        }
        // This description is a fixed string, so accessibility services read it the same in every
        // locale.
        Icon(
            painter = painterResource(SharedRes.images.chevron_right),
            contentDescription = "FilterChip Arrow Icon",
            modifier = Modifier.size(24.dp),
            tint = ModusTheme.colors.onSurface,
        )
    }
    // Emitted after the Row, so it sits outside the clickable area.
    Divider()
}
