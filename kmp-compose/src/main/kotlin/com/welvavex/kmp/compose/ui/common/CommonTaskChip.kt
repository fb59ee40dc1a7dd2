/*
 * Renders a bold, localized completion label as a Material 3 assist chip, taking its colours from
 * the app theme and its text from the shared multiplatform string resources.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.material3.Text
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * Shows the "completed" label on the success-indicator colour; 25dp corners make
 * any chip up to 50dp high a full pill.
 */
@Composable
fun CompleteButton(modifier: Modifier, shape: RoundedCornerShape = RoundedCornerShape(25.dp)) {
    // Only the resting elevation is set to 1dp; the other interaction states keep the library
    // defaults.
    val elevation = AssistChipDefaults.elevatedAssistChipElevation(1.dp)
    // Only the container and label colours are overridden; icon and disabled colours stay at the
    // AssistChipDefaults values.
    val colors = AssistChipDefaults.assistChipColors(
        containerColor = ModusTheme.colors.modusSuccessIndicator,
        labelColor = ModusTheme.colors.surface
    )
    // The onClick lambda is empty, so tapping does nothing, and the caller's modifier sets size
    // and placement.
    AssistChip(
        onClick = {},
        label = {
            Text(text = stringResource(SharedRes.strings.completed), fontWeight = FontWeight.Bold)
        },
        modifier = modifier,
        shape = shape,
        colors = colors,
        elevation = elevation
    )
}
