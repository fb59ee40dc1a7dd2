/*
 * Draws a fixed-width date/time picker button that holds no state and only reports taps through
 * onClick. The caller owns the text and passes the new value back in after a pick. An empty text
 * switches both the shown string and its color to a placeholder look.
 */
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
import com.welvavex.shared.resources.text as platformText
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

// Bordered, clickable picker button: the given text (or a "select date" placeholder)
// on the left and a tinted box with the icon on the right.
@Composable
fun DateTimePickerButton(
    text: String,
    imageResource: ImageResource,
    contentDescription: String,
    onClick: () -> Unit
) {
    // Width is pinned at exactly 160dp because min and max match, while height may grow past 48dp.
    // The clickable sits on the whole row, so taps on the icon box also fire onClick.
    Row(
        modifier = Modifier
            .widthIn(min = 160.dp, max = 160.dp)
            .heightIn(min = 48.dp)
            .border(
                width = 1.dp,
                color = ModusTheme.colors.onSurface,
                shape = RoundedCornerShape(4.dp)
            ).clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text box whatever width the 48dp icon box leaves, which is 112dp of
        // the 160dp.
        Box(modifier = Modifier.weight(1f)) {
            // ifEmpty only tests for zero length, so a string of spaces is shown as it is rather
            // than replaced by the placeholder.
            val displayText = text.ifEmpty {
                platformText(SharedRes.strings.select_date)
            }

            ModusText(
                modifier = Modifier.align(Alignment.Center),
                text = displayText,
                style = ModusTheme.typography.body2,
                color = if (text.isEmpty()) {
                    // This uses the same isEmpty test as displayText, so the placeholder text and
                    // its dimmer color always switch together.
                    ModusTheme.colors.onSurfaceContainerLowest
                } else {
                    ModusTheme.colors.onSurface
                }
            )
        }
        // Only the end corners are rounded, so this tinted box lines up with the right side of the
        // 4dp outer border.
        Box(
            modifier = Modifier
                .size(
                    width = 48.dp, height = 48.dp
                ).background(
                    color = ModusTheme.colors.tertiary,
                    shape = RoundedCornerShape(
                        topEnd = 4.dp, bottomEnd = 4.dp
                    )
                )
        ) {
            // The tint replaces the image's own colors with onSurface.
            Icon(
                modifier = Modifier.align(Alignment.Center),
                painter = painterResource(imageResource),
                contentDescription = contentDescription,
                tint = ModusTheme.colors.onSurface
            )
        }
    }
}
