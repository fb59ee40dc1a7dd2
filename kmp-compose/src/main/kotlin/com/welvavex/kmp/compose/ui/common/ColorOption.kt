/*
 * Turns a packed ARGB Long into a fill Color and a border shade that is that color scaled by 0.8
 * through adjustColor.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.ui.graphics.Color

class ColorOption(longColorValue: Long) {
    val primaryColor: Color = Color(longColorValue)
    val secondaryColor: Color = adjustColor(primaryColor, 0.8f)
}
