package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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

@Composable
public fun LastSyncLabel(
    text: String,
    windowSize: WindowWidthSizeClass
) {
    Row(
        modifier = Modifier
            .widthIn(0.dp, 665.dp)
            .padding(14.dp, 0.dp, 14.dp, 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Background comes before padding so the fill covers the whole 40dp box while the text
        // sits 16dp in from the edges.
        var boxModifier = Modifier
            .border(1.dp, Color(0xFF217CBB), ModusTheme.shapes.standardButton)
            .height(40.dp)
            .background(Color(0xFFDCEDF9), ModusTheme.shapes.standardButton)
            .padding(16.dp, 4.dp, 16.dp, 4.dp)
        // On compact windows the label takes the whole row width instead of leaving room for the spacer.
        if (windowSize == WindowWidthSizeClass.Compact) {
            boxModifier = boxModifier.fillMaxWidth()
        }
        Box(
            modifier = boxModifier,
            contentAlignment = Alignment.CenterStart
        ) {
            // One line with an ellipsis keeps long text from outgrowing the fixed 40dp height.
            Text(
                text = text,
                modifier = Modifier.kmpTestTag("lastSyncLabel"),
                color = ModusTheme.colors.primary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ModusTheme.typography.body2
            )
        }
        // On wider windows the weighted spacer takes the leftover row width, so the label shrinks
        // to its text and stays at the start.
        if (windowSize != WindowWidthSizeClass.Compact) {
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
