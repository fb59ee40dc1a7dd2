package com.welvavex.kmp.compose.modus

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Modus icons drawn as vectors on a 24 x 24 grid; callers tint them.
 */
object ModusIcons {
    /** A filled circle with an X cut out of it (clear / dismiss). */
    val CircleX: ImageVector by lazy {
        ImageVector.Builder(
            name = "CircleX",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            path(fill = SolidColor(Color.Black), pathFillType = PathFillType.EvenOdd) {
                // circle of radius 10 around (12, 12)
                moveTo(12f, 2f)
                arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 12f, y1 = 22f)
                arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 12f, y1 = 2f)
                close()
                // the X, cut out of the circle by the even-odd fill
                moveTo(15.59f, 7f)
                lineTo(12f, 10.59f)
                lineTo(8.41f, 7f)
                lineTo(7f, 8.41f)
                lineTo(10.59f, 12f)
                lineTo(7f, 15.59f)
                lineTo(8.41f, 17f)
                lineTo(12f, 13.41f)
                lineTo(15.59f, 17f)
                lineTo(17f, 15.59f)
                lineTo(13.41f, 12f)
                lineTo(17f, 8.41f)
                close()
            }
        }.build()
    }
}
