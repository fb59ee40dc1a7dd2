/*
 * Builds a gray-filled icon from one path string with the helper's 24 dp defaults and keeps it in
 * a private variable, so repeated reads of the property share one ImageVector instance.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import com.welvavex.kmp.compose.theme.imageVectorFillColorGray

private var _filterAppliedImage: ImageVector? = null
val ImageVectors.filterAppliedImage: ImageVector
    get() {
        if (_filterAppliedImage != null) {
            return _filterAppliedImage!!
        }
        // addPathNodes parses the whole string into a single filled path.
        _filterAppliedImage = ImageVectors.buildVectorIconsFromPathData(
            pathString = "M12.88,6H3V8h9.5A5.52,5.52 0,0 1,12.88 6Z,M10,16h4v2h-4z,M13.4,11H6v2h9.72A5.5,5.5 0,0 1,13.4 11Z,M18,4a4,4 0,1 0,4 4A4,4 0,0 0,18 4ZM18.38,9.37 L17.32,10.43L16.25,9.37 14.89,8 16,6.94l1.37,1.37 2.73,-2.74 1.06,1.06Z",
            fillColor = SolidColor(imageVectorFillColorGray)
        )
        return _filterAppliedImage!!
    }
