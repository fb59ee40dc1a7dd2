/*
 * Draws a fixed-label, pill-shaped assist chip in the theme's success colours, with the caller
 * able to change only its modifier and corner shape.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * The default 25dp corner radius makes the chip pill-shaped at typical chip heights, and the
 * modifier goes to the chip itself rather than its label.
 */
@Composable
fun CompleteButton(
    modifier: Modifier = Modifier,
    shape: RoundedCornerShape = RoundedCornerShape(25.dp)
) {
    // The 9dp spacers on both sides widen the label beyond the chip's own padding, and the label
    // uses the surface colour so it contrasts with the success-indicator container.
    AssistChip(
        shape = shape,
        modifier = modifier,
        onClick = {},
        label = {
            Spacer(modifier = Modifier.width(9.dp))
            Text(text = "Complete".uppercase())
            Spacer(modifier = Modifier.width(9.dp))
        },
        elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 1.dp),
        colors = AssistChipDefaults.assistChipColors(
            containerColor = ModusTheme.colors.modusSuccessIndicator,
            labelColor = ModusTheme.colors.surface
        )
    )
}
