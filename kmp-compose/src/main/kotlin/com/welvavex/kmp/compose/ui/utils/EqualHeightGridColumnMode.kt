package com.welvavex.kmp.compose.ui.utils

import androidx.compose.ui.unit.Dp

/**
 * How [UniformHeightGrid] picks its number of columns.
 */
interface EqualHeightGridColumnMode

/**
 * As many whole columns of [width] as the available width holds, never fewer than one.
 */
data class Adaptive(val width: Dp) : EqualHeightGridColumnMode

/**
 * A fixed number of [columns].
 */
data class Constant(val columns: Int) : EqualHeightGridColumnMode
