/*
 * Renders a one-line settings header, styled with ModusTheme colors and typography.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * The text is shown as given; text longer than one line is cut with an ellipsis and does not wrap.
 */
@Composable
fun HeaderText(text: String) {
    // Padding comes before fillMaxWidth, so the text spans the full width minus 16dp per side,
    // with 18dp above and 10dp below.
    Text(
        text = text,
        modifier = Modifier
            .kmpTestTag("settingsHeaderLabel")
            .padding(
                start = 16.dp,
                top = 18.dp,
                end = 16.dp,
                bottom = 10.dp,
            )
            .fillMaxWidth(),
        color = ModusTheme.colors.onSurface,
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = ModusTheme.typography.h3,
    )
}
