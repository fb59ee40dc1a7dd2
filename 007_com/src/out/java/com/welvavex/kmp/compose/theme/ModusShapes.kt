/*
 * Bundles the seven Shape values the theme hands out to buttons, cards, settings items and badges.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Shape

@Immutable
data class ModusShapes(
    val standardButton: Shape,
    val pillButton: Shape,
    val listCard: Shape,
    val settingsItem: Shape,
    val badge: Shape,
    val roundedButton: Shape,
    val roundedCorner: Shape,
)
