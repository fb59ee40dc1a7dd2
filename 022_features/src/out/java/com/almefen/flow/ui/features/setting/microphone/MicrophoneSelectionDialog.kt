/*
 * Holds ready-made composable slot lambdas for the microphone selection dialog: a drag handle bar,
 * plain and gradient "Save" labels, a close glyph and a "Cancel" label. The RowScope lambdas have
 * the receiver type that Material3 button content slots take. Theme colors and typography are read
 * only when a lambda is invoked inside composition.
 */
package com.almefen.flow.ui.features.setting.microphone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.almefen.flow.ui.foundation.components.custom.GradientText
import com.almefen.flow.ui.foundation.theme.AppTheme

// Drag handle shown at the top of the dialog sheet
internal val dragHandleContent: @Composable () -> Unit = {
                Box(
                    modifier = Modifier
                        .padding(top = 12.dp, bottom = 4.dp)
                        .width(40.dp)
                        .height(4.dp)
                        .background(
                            AppTheme.colorScheme.onSurface.copy( 0.2f),
                            RoundedCornerShape(2.dp)
                        )
                )
            }

/**
 * The color is fixed white rather than taken from the theme, so it does not change between light
 * and dark schemes.
 */
internal val saveButtonContent: @Composable RowScope.() -> Unit = {
                        Text("Save", color = Color.White)
}

/**
 * copy(0.6f) sets alpha, the first parameter of Color.copy, giving a muted onSurface tone.
 */
internal val closeButtonContent: @Composable RowScope.() -> Unit = {
                        Text(
                            "✕",
                            color = AppTheme.colorScheme.onSurface.copy( 0.6f),
                            style = MaterialTheme.typography.titleMedium
                        )
}

/**
 * No color is passed, so the text uses the surrounding LocalContentColor.
 */
internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
                        Text(
                            "Cancel",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = FontWeight.Medium
                            )
                        )
}

/**
 * Without a RowScope receiver, this lambda fits any composable slot.
 */
internal val gradientSaveContent: @Composable () -> Unit = {
                        GradientText(
                            text = "Save",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = FontWeight.Medium
                            )
                        )
}
