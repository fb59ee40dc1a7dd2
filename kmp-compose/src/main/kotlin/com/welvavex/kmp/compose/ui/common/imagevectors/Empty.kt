/*
 * Provides a cached gray-filled vector named EmptyImage at 25 dp square with a matching 25-unit
 * viewport, built once on first access.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.imageVectorFillColorGray

private var _empty: ImageVector? = null
val ImageVectors.empty: ImageVector
    get() {
        if (_empty != null) {
            return _empty!!
        }
        // Size and viewport are overridden together, so one viewport unit maps to one dp.
        _empty = ImageVectors.buildVectorIconsFromPathData(
            vectorName = "EmptyImage",
            defaultWidth = 25.dp,
            defaultHeight = 25.dp,
            viewportWidth = 25.0f,
            viewportHeight = 25.0f,
            pathString = "",
            fillColor = SolidColor(imageVectorFillColorGray)
        )
        return _empty!!
    }
