/*
 * Returns a gray-filled icon built once from path data at the helper's default 24 dp size and
 * viewport, then served from a private cache variable.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import com.welvavex.kmp.compose.theme.imageVectorFillColorGray

private var _filterImage: ImageVector? = null
val ImageVectors.filterImage: ImageVector
    get() {
        // After the first build, this branch returns the cached vector.
        if (_filterImage != null) {
            return _filterImage!!
        }
        _filterImage = ImageVectors.buildVectorIconsFromPathData(
            pathString = "M10,18h4v-2h-4v2zM3,6v2h18L21,6L3,6zM6,13h12v-2L6,11v2z",
            fillColor = SolidColor(imageVectorFillColorGray)
        )
        return _filterImage!!
    }
