package com.welvavex.kmp.compose.ui.common.compass

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color

/**
 * Colour and size of one tick mark of the north-relative compass.
 */
internal class TickMarkStyle(val color: Color, val size: Size)
