/*
 * Infers landscape from the window's width size class, not from the device orientation.
 */
package com.welvavex.kmp.compose.ui.utils

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable

@Composable
fun isLandscape(): Boolean {
    val windowSize = calculateWindowSizeClass().widthSizeClass
    // Only Expanded counts, so Compact and Medium widths return false.
    return windowSize == WindowWidthSizeClass.Expanded
}
