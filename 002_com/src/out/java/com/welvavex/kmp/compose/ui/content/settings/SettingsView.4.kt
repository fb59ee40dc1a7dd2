/*
 * Renders the last-sync text as one line in a 40 dp tall rounded, tinted box, choosing the box
 * width from the window width class. The row is capped at 665 dp, and the text ends with an
 * ellipsis when it overflows.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme

/*
 * Draws the last sync text in a bordered box; on non-compact widths a spacer
 * takes the rest of the row instead of the box filling it.
 */

@Composable
fun LastSyncLabel(
    text: String,
    windowSize: WindowWidthSizeClass,
) {
    // The padding comes after widthIn, so content gets at most 665 − 14 − 14 = 637 dp.
    Row(
        modifier = Modifier
            .widthIn(0.dp, 665.dp)
            .padding(start = 14.dp, top = 0.dp, end = 14.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The border and background come before the inner padding, so the 16 dp inset moves only
        // the text, not the drawn box.
        var boxModifier = Modifier
            .border(
                1.dp,
                Color(0xFF217CBB),
                shape = ModusTheme.shapes.standardButton,
            )
            .height(40.dp)
            .background(
                color = Color(0xFFDCEDF9),
                shape = ModusTheme.shapes.standardButton,
            )
            .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)
        if (windowSize == WindowWidthSizeClass.Compact) {
            // On Compact the box stretches to the full row width, which is at most 637 dp.
            boxModifier = boxModifier.fillMaxWidth()
        }
        Box(
            modifier = boxModifier,
            contentAlignment = Alignment.CenterStart,
        ) {
            // A single line with an ellipsis keeps long text from growing past the 40 dp box
            // height.
            Text(
                text = text,
                modifier = Modifier.kmpTestTag("lastSyncLabel"),
                maxLines = 1,
                style = ModusTheme.typography.body2,
                color = ModusTheme.colors.primary,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // This condition is the negation of the one above, so each width class gets either
        // fillMaxWidth or the spacer, never both.
        if (windowSize != WindowWidthSizeClass.Compact) {
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
