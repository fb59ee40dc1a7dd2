/*
 * Draws one tappable entry of a grouped filter list: a title with its "checked/total" tally and a
 * trailing chevron, then a separator. Taps go to the caller's onClick, and the composable keeps no
 * state of its own.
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
import dev.icerock.moko.resources.compose.painterResource

// A row that shows a classification title with its checked
// count and a navigation chevron, followed by a divider.
@Composable
private fun ClassificationNavigationRow(
    title: String,
    checkedCount: Int,
    totalCount: Int,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Because clickable comes before padding, the 16dp side insets also take taps. heightIn
        // lets the row grow past 56dp when the text wraps. The test tag embeds the title, so rows
        // with equal titles share one tag.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp)
                .kmpTestTag("GroupedCodedValue_Classification_$title"),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Counts are shown as given: title "Soil" with 2 and 5 reads "Soil (2/5)". weight(1f)
            // gives the text all width left after the 24dp icon, pushing the icon to the end.
            ModusText(
                text = "$title ($checkedCount/$totalCount)",
                style = ModusTheme.typography.body1,
                modifier = Modifier.weight(1f),
                color = ModusTheme.colors.onSurface
            )
            
            Icon(
                painter = painterResource(SharedRes.images.chevron_right),
                contentDescription = "Navigate to $title",
                modifier = Modifier.size(24.dp),
                tint = ModusTheme.colors.onSurface
            )
        }
        // Sits outside the Row, so it is neither clickable nor padded.
        Divider()
    }
}
