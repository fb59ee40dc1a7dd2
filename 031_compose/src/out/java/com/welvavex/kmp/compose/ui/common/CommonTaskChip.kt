/*
 * Draws a rounded, slightly elevated assist chip filled with the theme's success indicator color.
 * Its onClick and label are both empty, so it shows no text and does nothing when tapped.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme

@Composable
fun CompleteButton(modifier: Modifier, shape: RoundedCornerShape = RoundedCornerShape(25.dp)) {
    // Corners default to 25dp, and callers can pass another RoundedCornerShape.
    AssistChip(
        onClick = { },
        label = {
        },
        modifier = modifier,
        shape = shape,
        elevation = AssistChipDefaults.elevatedAssistChipElevation(1.dp),
        colors = AssistChipDefaults.assistChipColors(
                    containerColor = ModusTheme.colors.modusSuccessIndicator,
                    labelColor = ModusTheme.colors.surface
                )
    )
}
