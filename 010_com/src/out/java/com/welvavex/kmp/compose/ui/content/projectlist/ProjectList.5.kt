package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme

// Draws a clickable row with a title, a description
// and an icon button that fires the click event.
@Composable
fun FilterItemRow(title: String, description: String, onClickEvent: () -> Unit) {
    // Padding comes before clickable, so the 16dp start inset sits outside the tappable area and
    // only the content to its right reacts.
    Row (
        modifier = Modifier
            .padding(start = 16.dp)
            .clickable { onClickEvent() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column (
            modifier = Modifier
                .padding(
                    top = 8.dp,
                    bottom = 8.dp
                ),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = ModusTheme.colors.onSurface,
                fontWeight = FontWeight.W600,
                style = ModusTheme.typography.h5,
            )
            // Same style and colour as the title; only the lighter weight sets the description
            // apart.
            Text(
                text = description,
                color = ModusTheme.colors.onSurface,
                fontWeight = FontWeight.W400,
                style = ModusTheme.typography.h5,
            )
        }

        // The weighted spacer takes the width the texts leave over, which pushes the arrow button
        // to the far end of the row.
        Spacer(modifier = Modifier.weight(1f))

        // The button calls the same handler as the row, so the arrow and the text act alike.
        IconButton(
            onClick = onClickEvent,
            modifier = Modifier.kmpTestTag("")
        ) {
            Icon(Icons.Default.KeyboardArrowRight, "")
        }
    }
}
