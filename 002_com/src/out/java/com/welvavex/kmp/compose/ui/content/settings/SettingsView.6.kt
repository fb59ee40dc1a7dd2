/*
 * Renders a settings section header as one start-aligned line in the theme's onSurface color and
 * h3 style, tagged for UI tests.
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

@Composable
internal fun HeaderText(text: String) {
    // The tag is a fixed string, so every header on a screen shares it and a tag lookup can match
    // several nodes.
    val baseModifier = Modifier.kmpTestTag("settingsHeaderLabel")
    val finalModifier = baseModifier
        .padding(start = 16.dp, top = 18.dp, end = 16.dp, bottom = 10.dp)
        .fillMaxWidth()
    // Long titles are cut to one line with an ellipsis instead of wrapping.
    Text(
        text = text,
        modifier = finalModifier,
        color = ModusTheme.colors.onSurface,
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = ModusTheme.typography.h3
    )
}
