/*
 * Renders one tappable filter entry for the project list with ModusTheme colours and typography.
 * The caller's single callback is used both by the row's click handler and by the trailing button,
 * so tapping either one fires the same event.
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

// Row for a filter entry: a title, a description and a trailing icon button
// that triggers the click event; the whole row is clickable as well.
@Composable
fun FilterItemRow(title: String, description: String, onClickEvent: () -> Unit) {
    // Padding comes before clickable in the chain, so the 16dp start inset lies outside the
    // tappable area and its ripple.
    Row(
        modifier = Modifier.padding(start = 16.dp).clickable { onClickEvent() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top)
        ) {
            // Both texts use the h5 style, and the explicit fontWeight overrides its weight, W600
            // here against W400 below, which sets the title apart.
            Text(
                text = title,
                color = ModusTheme.colors.onSurface,
                fontWeight = FontWeight.W600,
                style = ModusTheme.typography.h5
            )
            Text(
                text = description,
                color = ModusTheme.colors.onSurface,
                fontWeight = FontWeight.W400,
                style = ModusTheme.typography.h5
            )
        }
        // As the only weighted child, this spacer takes all leftover width and pushes the button
        // to the row's end.
        Spacer(modifier = Modifier.weight(1f))
        IconButton(onClick = onClickEvent, modifier = Modifier.kmpTestTag("")) {
            Icon(
                Icons.Filled.KeyboardArrowRight, null,
                tint = ModusTheme.colors.onSurface
            )
        }
    }
}
