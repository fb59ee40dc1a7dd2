/*
 * Groups the icon extension properties and provides the shared factory that most of them use to
 * build a single-path vector.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object ImageVectors {

    /**
     * Parses pathString with addPathNodes and adds it as one path to a builder sized by the four
     * dimension arguments, filled with fillColor and stroked with strokeColor, then builds it.
     * With the defaults, that is 24 dp over a 24-unit viewport.
     */
    fun buildVectorIconsFromPathData(
        defaultWidth: Dp = 24.dp,
        defaultHeight: Dp = 24.dp,
        viewportWidth: Float = 24f,
        viewportHeight: Float = 24f,
        pathString: String,
        fillColor: SolidColor = SolidColor(Color.White),
        strokeColor: SolidColor = SolidColor(Color.White),
        vectorName: String = ""
    ): ImageVector {
        val imageBuilder = ImageVector.Builder(
            name = vectorName,
            defaultWidth = defaultWidth,
            defaultHeight = defaultHeight,
            viewportWidth = viewportWidth,
            viewportHeight = viewportHeight
        )
        imageBuilder.addPath(
            pathData = addPathNodes(pathString),
            name = "",
            fill = fillColor,
            stroke = strokeColor
        )
        return imageBuilder.build()
    }
}
