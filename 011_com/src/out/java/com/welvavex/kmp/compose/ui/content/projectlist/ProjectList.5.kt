/*
 * Draws one tappable filter entry: a title stacked over a description, with an arrow button pushed
 * to the row's end. Tapping the row or the button runs the same callback.
 */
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

// Clickable row with a title, a description and a trailing icon button.
@Composable
fun FilterItemRow(
    title: String,
    description: String,
    onClickEvent: () -> Unit,
) {
    // Padding comes before clickable, so the 16dp start inset stays outside the touch area and its
    // ripple.
    Row(
        modifier = Modifier
            .padding(start = 16.dp)
            .clickable { onClickEvent() },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The vertical padding sets the row's height around the two texts, which are spaced 8dp
        // apart.
        Column(
            modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
        ) {
            // Both texts share one style, so only the font weight, 600 here, sets the title apart.
            Text(
                text = title,
                color = ModusTheme.colors.onSurface,
                fontWeight = FontWeight.W600,
                style = ModusTheme.typography.h5,
            )
            Text(
                text = description,
                color = ModusTheme.colors.onSurface,
                fontWeight = FontWeight.W400,
                style = ModusTheme.typography.h5,
            )
        }
        // The weighted spacer takes the row's leftover width, which moves the icon button to the
        // end.
        Spacer(modifier = Modifier.weight(1f))
        IconButton(
            onClick = onClickEvent,
            modifier = Modifier.kmpTestTag(""),
        ) {
            // A null description means accessibility services pass over the arrow icon.
            Icon(
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = null,
            )
        }
    }
}
