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

// Single-line header label of the settings screen.
@Composable
fun HeaderText(text: String) {
    // Long titles are cut to one line with an ellipsis instead of wrapping. Padding comes before
    // fillMaxWidth, so the 16dp side insets sit inside the full row width.
    Text(
        text = text,
        style = ModusTheme.typography.h3,
        color = ModusTheme.colors.onSurface,
        modifier = Modifier
            .kmpTestTag("settingsHeaderLabel")
            .padding(start = 16.dp, top = 18.dp, end = 16.dp, bottom = 10.dp)
            .fillMaxWidth(),
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
