/*
 * One drawn stroke: a path with its stroke width and color.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path

class MarkupItem(
    val path: Path,
    val strokeWidth: Float,
    val color: Color
)
