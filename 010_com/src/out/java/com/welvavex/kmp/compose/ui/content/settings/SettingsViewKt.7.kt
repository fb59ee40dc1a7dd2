package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.data.model.IntervalOption
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * Renders one full-width clickable row per option; an empty list renders nothing.
 */
@Composable
private fun IntervalSelectionContent(
    intervals: List<IntervalOption>,
    onSelect: (IntervalOption) -> Unit,
    onDismiss: () -> Unit,
    currentSelection: String
) {
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // remember is keyed on interval, so if the list is reordered, a row's cached click handler
        // is rebuilt rather than reused for another option.
        intervals.forEach { interval ->
            // Selecting an interval also dismisses the sheet
            val onClick = remember(onSelect, interval, onDismiss) {
                {
                    // The choice is reported before dismissal.
                    onSelect(interval)
                    onDismiss()
                }
            }
            // Highlighting matches by label, so options sharing a label are highlighted together.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick),
                color = if (currentSelection == interval.label) {
                    ModusTheme.colors.primaryContainer
                } else Color.Transparent,
                content = {
                    IntervalItemContent(interval)
                }
            )
        }
    }
}
