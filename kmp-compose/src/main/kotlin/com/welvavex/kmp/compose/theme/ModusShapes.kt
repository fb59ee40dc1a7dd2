/*
 * Groups the shapes that Modus components draw with, read through ModusTheme.shapes.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Immutable lets Compose treat instances as stable; only roundedButton has a default.
 */
@Immutable
data class ModusShapes(
    val standardButton: Shape,
    val pillButton: Shape,
    val listCard: Shape,
    val settingsItem: Shape,
    val badge: Shape,
    val roundedCorner: Shape,
    val roundedButton: Shape = RoundedCornerShape(8.dp),
)
