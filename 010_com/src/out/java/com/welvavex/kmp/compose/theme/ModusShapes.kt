package com.welvavex.kmp.compose.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Shape

/**
 * Promises Compose these values never change, letting recomposition skip equal instances.
 */
@Immutable
data class ModusShapes(
    val standardButton: Shape,
    val pillButton: Shape,
    val listCard: Shape,
    val settingsItem: Shape,
    val badge: Shape,
    val roundedCorner: Shape,
)
