/*
 * Supplies the work order tab image as a lazily built, cached ImageVectors extension property. It
 * follows the same build-once pattern as the service request tab image, with its own path data and
 * cache variable.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.imageVectorFillColorGray

/**
 * This cache is separate from the service request image's cache, so each tab image is built
 * independently.
 */
private var _cityworksWorkOrderTabImage: ImageVector? = null

public val ImageVectors.cityworksWorkOrderTabImage: ImageVector
    get() {
        // A non-null cache short-circuits the build, and every later read returns the same
        // ImageVector.
        if (_cityworksWorkOrderTabImage != null) {
            return _cityworksWorkOrderTabImage!!
        }
        // The dp size matches the viewport units, so the icon draws at one unit per dp. The fill
        // is the theme's imageVectorFillColorGray.
        _cityworksWorkOrderTabImage =
            buildVectorIconsFromPathData(
                defaultWidth = 24.dp,
                defaultHeight = 25.dp,
                viewportWidth = 24f,
                viewportHeight = 25f,
                pathString =
                    "M22.61,19.0259L13.53,9.9459C14.46,7.6059 13.98,4.8459 12.09,2.9459C9.79,0.6459 6.21,0.4359 3.66,2.2959L7.5,6.1459L6.08,7.5559L2.25,3.7259C0.39,6.2659 0.6,9.8559 2.9,12.1459C4.76,14.0059 7.47,14.4959 9.79,13.6259L18.9,22.7359C19.29,23.1259 19.92,23.1259 20.31,22.7359L22.61,20.4359C23.01,20.0559 23.01,19.4259 22.61,19.0259ZM19.61,20.6259L10.15,11.1659C9.54,11.6159 8.86,11.8859 8.15,11.9859C6.79,12.1859 5.36,11.7759 4.32,10.7359C3.37,9.7959 2.93,8.5359 3,7.2959L6.09,10.3859L10.33,6.1459L7.24,3.0559C8.48,2.9859 9.73,3.4259 10.68,4.3659C11.76,5.4459 12.17,6.9359 11.92,8.3259C11.8,9.0359 11.5,9.6959 11.04,10.2859L20.49,19.7359L19.61,20.6259Z",
                fillColor = SolidColor(imageVectorFillColorGray),
                vectorName = "cityworksWorkOrderTabImage",
            )
        // This read sees the value stored just above, so the assertion is non-null here.
        return _cityworksWorkOrderTabImage!!
    }
