/*
 * Builds a gray-filled icon once on a 14 by 18 dp canvas with a matching viewport and caches it,
 * so every later read of sortImage returns the same instance.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.imageVectorFillColorGray

private var _sortImage: ImageVector? = null
val ImageVectors.sortImage: ImageVector
    get() {
        if (_sortImage != null) {
            return _sortImage!!
        }
        // Width and height are overridden in both dp and viewport units, keeping one unit per dp
        // on each axis.
        _sortImage = ImageVectors.buildVectorIconsFromPathData(
            defaultWidth = 14.dp,
            defaultHeight = 18.dp,
            viewportWidth = 14.0f,
            viewportHeight = 18.0f,
            pathString = "M11,14.01V7H9V14.01H6L10,18L14,14.01H11ZM4,0L0,3.99H3V11H5V3.99H8L4,0ZM11,14.01V7H9V14.01H6L10,18L14,14.01H11ZM4,0L0,3.99H3V11H5V3.99H8L4,0Z",
            fillColor = SolidColor(imageVectorFillColorGray)
        )
        return _sortImage!!
    }
