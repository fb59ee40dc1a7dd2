package com.welvavex.kmp.compose.ui.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes

/**
 * A reusable Composable that displays a header with a title and a chevron icon for expanding and collapsing.
 *
 * @param text The header title string displayed in the row header.
 * @param isExpanded The current expanded state of the row. Used to control the chevron rotation.
 * @param includeDividers A boolean to include a horizontal divider at the bottom of the row. Defaults to true.
 * @param onToggleExpand Lambda invoked when the row content (or chevron) is tapped to toggle expansion.
 */
@Composable
fun ExpandableHeaderItemView(
    text: String,
    isExpanded: Boolean,
    includeDividers: Boolean = true,
    onToggleExpand: () -> Unit,
) {
    // Animate chevron rotation based on expansion state
    val chevronRotation by animateFloatAsState(
        targetValue = if (isExpanded) 180f else 0f,
        label = "expandChevronRotation",
    )
    // Background comes before clickable so the press ripple draws over the fill, and clickable
    // comes before padding so the padded area also toggles.
    Row(
        modifier =
        Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surfaceVariant)
            .clickable { onToggleExpand() }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the title all width left after the 24dp chevron, so a long title wraps
        // instead of pushing the chevron off the row.
        ModusText(
            text = text,
            style = ModusTheme.typography.h5,
            modifier = Modifier.weight(1f),
            color = ModusTheme.colors.onSurface,
        )
        // The icon points down at 0° and is turned 180° to point up while expanded.
        val chevronIcon = SharedRes.images.chevron_down
        // The button's own onClick also calls onToggleExpand, so the chevron toggles like the rest
        // of the row.
        ImageButton(
            buttonImage = chevronIcon,
            modifier = Modifier.size(24.dp)
                .rotate(chevronRotation)
                .kmpTestTag("expandAndCollapseButton"),
            tint = ModusTheme.colors.onSurface,
            contentDescription = "Expand and Collapse Icon",
            onClick = { onToggleExpand() },
        )
    }
    // The divider is emitted after the Row, not inside it, so it lands in the caller's layout
    // below the header only when the parent stacks vertically.
    if (includeDividers) {
        HorizontalDivider(
            modifier = Modifier.background(ModusTheme.colors.outline)
        )
    }
}
