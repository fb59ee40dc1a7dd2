/*
 * Draw callback that strokes a dashed rounded rectangle around the whole draw scope in the given
 * color.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

class DashedBorderDrawer(
    private val dashedBorderColor: Color
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val dashedBorderWidth = 8f
        val intervals = floatArrayOf(10f, 20f)
        // With the default size the rectangle covers the scope, and the 8 px stroke alternates a
        // 10 px dash with a 20 px gap, starting 5 px into the pattern.
        drawScope.drawRoundRect(
            dashedBorderColor,
            style = Stroke(
                width = dashedBorderWidth,
                pathEffect = PathEffect.dashPathEffect(intervals, 5f)
            )
        )
    }

}
