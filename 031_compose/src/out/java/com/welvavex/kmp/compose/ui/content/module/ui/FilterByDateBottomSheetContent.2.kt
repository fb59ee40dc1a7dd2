/*
 * Provides a stateless, fixed-width picker button: a row with a stretching label area and a 48 dp
 * icon square. The caller supplies the displayed text and the click handler, so the button only
 * reflects what it is passed.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.text
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

// Draws a bordered, clickable button with a text label and an icon.
// An empty text shows the "select date" placeholder in a muted color.
@Composable
fun DateTimePickerButton(
    text: String,
    imageResource: ImageResource,
    contentDescription: String,
    onClick: () -> Unit
) {
    // Equal min and max widths pin the row at 160 dp. The border and click area cover the whole
    // row, so a tap on either the label or the icon calls onClick.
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
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the label the width the 48 dp icon box leaves, 112 of the 160 dp.
        Box(
            modifier = Modifier.weight(1f)
        ) {
            // The tag is built from contentDescription, so "start" gives "start_text". It stays
            // the same whether the placeholder or real text is shown, letting tests find each
            // button's label.
            ModusText(
                text = text.ifEmpty { text(SharedRes.strings.select_date) },
                style = ModusTheme.typography.body2,
                modifier = Modifier
                    .align(Alignment.Center)
                    .kmpTestTag("${contentDescription}_text"),
                color = if (text.isEmpty()) ModusTheme.colors.onSurfaceContainerLowest else ModusTheme.colors.onSurface
            )
        }
        // Only the right corners are rounded, so the tinted square sits flush with the label and
        // follows the row's 4 dp border corners.
        Box(
            modifier = Modifier
                .size(48.dp)
                .background(
                    color = ModusTheme.colors.tertiary,
                    shape = RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 4.dp,
                        bottomEnd = 4.dp,
                        bottomStart = 0.dp
                    )
                )
        ) {
            // The icon's description adds an "_icon" suffix to contentDescription rather than
            // using the raw value.
            Icon(
                painter = painterResource(imageResource),
                contentDescription = "${contentDescription}_icon",
                modifier = Modifier.align(Alignment.Center),
                tint = ModusTheme.colors.onSurface
            )
        }
    }
}
