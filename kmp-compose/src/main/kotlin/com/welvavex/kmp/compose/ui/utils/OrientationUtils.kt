/*
 * Treats the window as landscape only when its width size class is Expanded.
 */
package com.welvavex.kmp.compose.ui.utils

import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun isLandscape(): Boolean {
    val widthSizeClass = calculateWindowSizeClass().widthSizeClass

    // Height is not checked, so a window that is wider than tall but falls in the Medium width
    // class returns false.
    return widthSizeClass == WindowWidthSizeClass.Expanded
}
