/*
 * Draws one list row whose layout has two modes, chosen by showAllProjectsDetail. In detail mode
 * the row aligns its children to the top, and both the coloured tile and the text column stretch
 * to the row's full height. Otherwise both are fixed at 92dp and their content is centred
 * vertically. The caller supplies the tile colours, while the badge and title take theme values.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusBadge
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.activityBadgePurpleLight
import com.welvavex.kmp.compose.theme.activityBadgeTextDark
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Content of the All Projects list item: the "All" tile, a badge with the
// project count and the "All projects" title.

@Composable
private fun AllProjectsItemContent(
    showAllProjectsDetail: Boolean,
    activityTypeColor: Color,
    activityTypeTextColor: Color,
    projectCount: Int?
) {
    Row(
        modifier = Modifier.background(ModusTheme.colors.surface),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = when (showAllProjectsDetail) {
            true -> Alignment.Top
            else -> Alignment.CenterVertically
        }
    ) {
        // The tile is 80dp wide and painted with the caller's activityTypeColor, so the caller can
        // recolour it without changing this layout.
        Box(
            modifier = Modifier
                .width(80.dp)
                .background(activityTypeColor)
                .then(
                    when (showAllProjectsDetail) {
                        // Outside detail mode this 92dp matches the column's 92dp, so both sides
                        // line up at the same height.
                        true -> Modifier.fillMaxHeight()
                        else -> Modifier.height(92.dp)
                    }
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = text(SharedRes.strings.all),
                style = ModusTheme.typography.h2,
                color = activityTypeTextColor,
                modifier = Modifier.padding(bottom = 5.dp)
            )
        }

        // The 5dp gap is shown as the row's surface background between the tile and the text
        // column.
        Spacer(modifier = Modifier.width(5.dp))

        // weight(1f) gives the column all the width left after the 80dp tile and the 5dp spacer.
        // For example, a 400dp row leaves the column 315dp, minus 16dp of horizontal padding.
        Column(
            verticalArrangement = when (showAllProjectsDetail) {
                true -> Arrangement.Top
                else -> Arrangement.Center
            },
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(
                    start = 8.dp,
                    top = when (showAllProjectsDetail) {
                        // The 16dp top inset is added only when content is top-aligned; in centred
                        // mode it would push the centred content down.
                        true -> 16.dp
                        else -> 0.dp
                    },
                    end = 8.dp
                )
                .weight(1f)
                .fillMaxWidth()
                .then(
                    when (showAllProjectsDetail) {
                        true -> Modifier.fillMaxHeight()
                        else -> Modifier.height(92.dp)
                    }
                )
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                verticalAlignment = Alignment.Top
            ) {
                // A null projectCount is passed to the badge string as 0, so the badge always
                // shows a number.
                ModusBadge(
                    text = text(SharedRes.strings.workflow_in_court_badge, projectCount ?: 0),
                    modifier = Modifier.background(
                        color = activityBadgePurpleLight,
                        shape = ModusTheme.shapes.badge
                    ),
                    textColor = activityBadgeTextDark
                )
            }
            // Ellipsis cuts the title when it is wider than the space left in the column after its
            // 8dp start and end padding.
            Text(
                text = text(SharedRes.strings.all_projects),
                style = ModusTheme.typography.h4,
                color = ModusTheme.colors.onSurface,
                modifier = Modifier.padding(
                    top = 8.dp,
                    bottom = 5.dp
                ),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
