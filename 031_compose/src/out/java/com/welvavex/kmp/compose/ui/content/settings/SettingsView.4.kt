/*
 * Draws a last-sync message as a single-line, bordered and tinted pill inside a row capped at
 * 665dp wide. On compact window widths the pill stretches across the row; on wider ones it keeps
 * its text width and a weighted spacer takes the rest.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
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

@Composable
fun LastSyncLabel(
    text: String,
    windowSize: WindowWidthSizeClass
) {
    Row(
        modifier = Modifier
            .widthIn(min = 0.dp, max = 665.dp)
            .padding(start = 14.dp, top = 0.dp, end = 14.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Border and background share the button shape so the tint stays inside the outline; the
        // padding comes last, so it insets only the text, 16dp from each side.
        var modifier = Modifier
            .border(
                width = 1.dp,
                color = Color(0xFF217CBB),
                shape = ModusTheme.shapes.standardButton
            )
            .height(40.dp)
            .background(
                color = Color(0xFFDCEDF9),
                shape = ModusTheme.shapes.standardButton
            )
            .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)

        // On compact widths the pill spans the row, up to 665dp less the row's 28dp side padding.
        if (windowSize == WindowWidthSizeClass.Compact) {
            modifier = modifier.fillMaxWidth()
        }
        Box(
            modifier = modifier,
            contentAlignment = Alignment.CenterStart
        ) {
            // Text longer than the pill ends in an ellipsis rather than wrapping past the 40dp
            // height.
            Text(
                modifier = Modifier.kmpTestTag("lastSyncLabel"),
                text = text,
                color = ModusTheme.colors.primary,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
                style = ModusTheme.typography.body2
            )
        }
        // The weighted spacer is measured after the pill, so the pill keeps its content width at
        // the start.
        if (windowSize != WindowWidthSizeClass.Compact) {
            Spacer(modifier = Modifier.weight(weight = 1f))
        }
    }
}
