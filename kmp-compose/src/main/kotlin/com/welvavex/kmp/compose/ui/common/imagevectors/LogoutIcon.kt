/*
 * Builds a logout icon once with ImageVector.Builder and the path DSL instead of the shared
 * factory, filling two closed subpaths in opaque black over a 24-unit viewport at 24 dp, and
 * caches it in a private variable.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

private var _logout: ImageVector? = null
val ImageVectors.logout: ImageVector
    get() {
        if (_logout != null) {
            return _logout!!
        }
        // build() runs before the assignment, so the variable holds only a finished vector.
        _logout = ImageVector.Builder(
            name = "Outlined.Logout",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
                // With stroke null, only the fill paints, so the stroke width, cap, join and miter
                // settings have no visible effect.
                path(
                    fill = SolidColor(Color(0xFF000000)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 1.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Bevel,
                    strokeLineMiter = 1.0f,
                    pathFillType = DefaultFillType
                ) {
                    // First subpath: from (17,8), lineToRelative(-1.41,1.41) reaches (15.59,9.41),
                    // and the path returns to (17,8) before close.
                    moveTo(17.0f, 8.0f)
                    lineToRelative(-1.41f, 1.41f)
                    lineTo(17.17f, 11.0f)
                    horizontalLineTo(9.0f)
                    verticalLineToRelative(2.0f)
                    horizontalLineToRelative(8.17f)
                    lineToRelative(-1.58f, 1.58f)
                    lineTo(17.0f, 16.0f)
                    lineToRelative(4.0f, -4.0f)
                    lineTo(17.0f, 8.0f)
                    close()
                    // Second subpath: curveTo runs from (5,3) to (3,5), and curveToRelative adds
                    // (2,2), taking (3,19) to (5,21).
                    moveTo(5.0f, 5.0f)
                    horizontalLineToRelative(7.0f)
                    verticalLineTo(3.0f)
                    horizontalLineTo(5.0f)
                    curveTo(3.9f, 3.0f, 3.0f, 3.9f, 3.0f, 5.0f)
                    verticalLineToRelative(14.0f)
                    curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                    horizontalLineToRelative(7.0f)
                    verticalLineToRelative(-2.0f)
                    horizontalLineTo(5.0f)
                    verticalLineTo(5.0f)
                    close()
                }
            }
            .build()
        return _logout!!
    }
