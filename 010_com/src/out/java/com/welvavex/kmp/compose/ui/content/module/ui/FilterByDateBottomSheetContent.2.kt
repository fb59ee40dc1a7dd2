package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

// Bordered, clickable row with a date label on the left and an icon tile on the right.
@Composable
fun DateTimePickerButton(
    text: String,
    imageResource: ImageResource,
    contentDescription: String,
    onClick: () -> Unit
) {
    // Width is pinned to exactly 160dp, since min equals max. Height is at least 48dp, so the row
    // is never shorter than the 48dp icon tile.
    Row(
        modifier = Modifier
            .widthIn(min = 160.dp, max = 160.dp)
            .heightIn(min = 48.dp)
            .border(
                width = 1.dp,
                color = ModusTheme.colors.onSurface,
                shape = RoundedCornerShape(4.dp)
            )
            .clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Date text
        Box(
            modifier = Modifier.weight(1f),
        ) {
            // An empty text shows the shared "select date" string as a placeholder instead of a
            // blank label.
            ModusText(
                text = text.ifEmpty { SharedRes.strings.select_date.text() },
                style = ModusTheme.typography.body2,
                modifier = Modifier.align(Alignment.Center),
                color = if (text.isEmpty()) {
                    // This dimmer colour applies only while the placeholder is shown, so an unset
                    // date looks different from a chosen one.
                    ModusTheme.colors.onSurfaceContainerLowest
                } else {
                    ModusTheme.colors.onSurface
                }
            )
        }

        // Icon with tertiary background
        Box(
            modifier = Modifier
                .size(48.dp)
                .background(
                    color = ModusTheme.colors.tertiary,
                    shape = RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 4.dp,
                        bottomStart = 0.dp,
                        bottomEnd = 4.dp
                    )
                )
        ) {
            // The tertiary tile behind this icon rounds only its end corners at 4dp, matching the
            // row border so the tile sits flush at the right edge.
            Icon(
                painter = painterResource(imageResource),
                contentDescription = contentDescription,
                modifier = Modifier.align(Alignment.Center),
                tint = ModusTheme.colors.onSurface
            )
        }
    }
}
