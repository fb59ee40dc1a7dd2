package com.welvavex.kmp.compose.ui.map

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

/**
 * Holder for the [IntSize] and [Offset].
 */
internal data class SizePositionHolder(var sizePosition: Pair<IntSize, Offset>? = null)
