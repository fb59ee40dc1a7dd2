package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import com.welvavex.kmp.compose.modus.ModusBadge
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.activityBadgePurpleGradient
import com.welvavex.kmp.compose.theme.activityBadgePurpleLight
import com.welvavex.kmp.compose.theme.activityBadgeTextDark
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
private fun AllProjectsItem(totalCount: Int?, onProjectSelectedEvent: (AppChooserEvent) -> Unit) {
    // Line height is in sp, so it is turned into dp with the current density before the row is
    // sized.
    val minHeight = with(LocalDensity.current) {
        // A null or zero count uses the h2 line height rather than h4, so the row's height follows
        // whether there is a count.
        val font = if (totalCount != null && totalCount > 0) {
            ModusTheme.typography.h4
        } else {
            ModusTheme.typography.h2
        }
        // Gives room for three lines of the chosen font plus 4dp. For example, a 20dp line height
        // gives max(40dp, 64dp) = 64dp.
        max(font.lineHeight.toDp() * 2, font.lineHeight.toDp() * 3 + 4.dp)
    }

    val activityTypeTextColor = activityBadgeTextDark

    val activityTypeColor = activityBadgePurpleGradient

    // The whole row is one click target and only ever sends AllProjectsSelected.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        onClick = { onProjectSelectedEvent(AppChooserEvent.AllProjectsSelected) }
    ) {
        // Row: coloured "All" box, spacer, then a column with the count badge above the label
        Row(
            modifier = Modifier
                .background(ModusTheme.colors.surface_0),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The box and the column share minHeight, so the coloured "All" block and the text
            // column line up at the same height.
            Box(
                modifier = Modifier
                    .width(80.dp)
                    .height(minHeight)
                    .background(activityTypeColor),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = text(SharedRes.strings.all),
                    modifier = Modifier.padding(bottom = 5.dp),
                    color = activityTypeTextColor,
                    style = ModusTheme.typography.h2,
                )
            }

            Spacer(modifier = Modifier.width(5.dp))

            // The weight lets the column take the width left after the 80dp box and the spacer, so
            // a long label is cut off with an ellipsis.
            Column(
                Modifier
                    .padding(
                        start = 8.dp,
                        end = 8.dp
                    )
                    .weight(1f)
                    .height(minHeight)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A null count is shown as 0 in the badge, not left out.
                    ModusBadge(
                        modifier = Modifier.background(
                            activityBadgePurpleLight,
                            ModusTheme.shapes.badge
                        ),
                        text = text(SharedRes.strings.workflow_in_court_badge, totalCount ?: 0),
                        color = activityBadgeTextDark,
                    )
                }

                Text(
                    text = text(SharedRes.strings.all_projects),
                    modifier = Modifier.padding(bottom = 5.dp),
                    color = ModusTheme.colors.onSurface_0,
                    overflow = TextOverflow.Ellipsis,
                    style = ModusTheme.typography.h4,
                    textAlign = TextAlign.Start,
                )
            }
        }
    }
}
