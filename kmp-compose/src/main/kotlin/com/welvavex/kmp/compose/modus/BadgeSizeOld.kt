package com.welvavex.kmp.compose.modus

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Size of the deprecated ModusBadgeOld: its fixed height, text padding and text metrics.
 */
enum class BadgeSizeOld(
    val height: Dp,
    val start: Dp,
    val top: Dp,
    val end: Dp,
    val bottom: Dp,
    val letterSpacing: TextUnit,
    val lineHeight: TextUnit,
) {
    MEDIUM(height = 24.dp, start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp, letterSpacing = 0.5.sp, lineHeight = 16.sp),
}
