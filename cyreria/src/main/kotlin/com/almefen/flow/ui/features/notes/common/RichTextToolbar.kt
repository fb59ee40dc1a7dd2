/*
 * Five filter chips drive a RichTextState. The bold, italic and underline chips show as selected
 * when the current span style already has that style, and toggle it on tap. The two list chips
 * read and toggle the state's list flags. The enabled flag turns all five chips on or off
 * together.
 */
package com.almefen.flow.ui.features.notes.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.mohamedrejeb.richeditor.model.RichTextState

/** Bold, italic, underline and the two list kinds for a rich-text note. */
@Composable
fun RichTextToolbar(state: RichTextState, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // Read once and shared by the three style chips.
    val style = state.currentSpanStyle
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilterChip(
            selected = style.fontWeight == FontWeight.Bold,
            onClick = { state.toggleSpanStyle(SpanStyle(fontWeight = FontWeight.Bold)) },
            label = { Text("B", fontWeight = FontWeight.Bold) },
            enabled = enabled,
        )
        FilterChip(
            selected = style.fontStyle == FontStyle.Italic,
            onClick = { state.toggleSpanStyle(SpanStyle(fontStyle = FontStyle.Italic)) },
            label = { Text("I", fontStyle = FontStyle.Italic) },
            enabled = enabled,
        )
        // A decoration can be null or combine several lines, so contains is used, and null counts
        // as not underlined.
        FilterChip(
            selected = style.textDecoration?.contains(TextDecoration.Underline) == true,
            onClick = { state.toggleSpanStyle(SpanStyle(textDecoration = TextDecoration.Underline)) },
            label = { Text("U", textDecoration = TextDecoration.Underline) },
            enabled = enabled,
        )
        FilterChip(
            selected = state.isUnorderedList,
            onClick = { state.toggleUnorderedList() },
            label = { Text("\u2022 List") },
            enabled = enabled,
        )
        FilterChip(
            selected = state.isOrderedList,
            onClick = { state.toggleOrderedList() },
            label = { Text("1. List") },
            enabled = enabled,
        )
    }
}
