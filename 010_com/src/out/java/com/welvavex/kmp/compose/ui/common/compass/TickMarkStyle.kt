package com.welvavex.kmp.compose.ui.common.compass

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color

/**
 * The private constructor means instances can only be created from inside this class.
 */
private class TickMarkStyle private constructor(val color: Color, val size: Size)
