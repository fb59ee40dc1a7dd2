/*
 * Builds fixed WindowSizeClass values from set sizes, without measuring a real window. The
 * file-level opt-in covers the experimental calculateFromSize API.
 */
@file:OptIn(ExperimentalMaterial3WindowSizeClassApi::class)

package com.welvavex.kmp.compose

import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

object WindowSizeClassUtils {
    /**
     * A width of 400 dp classifies as Compact, and 900 dp classifies as Expanded.
     */
    fun compact(): WindowSizeClass = WindowSizeClass.calculateFromSize(DpSize(400.dp, 900.dp))
    fun expanded(): WindowSizeClass = WindowSizeClass.calculateFromSize(DpSize(900.dp, 1400.dp))
}
