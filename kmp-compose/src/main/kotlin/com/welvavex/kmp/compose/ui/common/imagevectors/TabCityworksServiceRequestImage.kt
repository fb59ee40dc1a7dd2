/*
 * Builds a gray 24 by 25 vector image from one path string and exposes it as an extension property
 * on ImageVectors. The first read builds the image and stores it in a file-private variable, and
 * later reads return that same instance.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.imageVectorFillColorGray

/**
 * Null until the getter below first builds the image. Only this file can set it.
 */
private var _cityworksServiceRequestTabImage: ImageVector? = null

public val ImageVectors.cityworksServiceRequestTabImage: ImageVector
    get() {
        // A stored image is returned as is, so buildVectorIconsFromPathData runs only while this
        // variable is null.
        if (_cityworksServiceRequestTabImage != null) {
            return _cityworksServiceRequestTabImage!!
        }
        // The 24 by 25 dp default size equals the 24 by 25 viewport, so one path unit maps to one
        // dp at default size.
        _cityworksServiceRequestTabImage =
            buildVectorIconsFromPathData(
                defaultWidth = 24.dp,
                defaultHeight = 25.dp,
                viewportWidth = 24f,
                viewportHeight = 25f,
                pathString =
                    "M12,14.5359C9.33,14.5359 4,15.8759 4,18.5359V20.5359H20V18.5359C20,15.8759 14.67,14.5359 12,14.5359ZM6,18.5359C6.22,17.8159 9.31,16.5359 12,16.5359C14.7,16.5359 17.8,17.8259 18,18.5359H6Z,M7.74,8.5359H8C8,10.7459 9.79,12.5359 12,12.5359C14.21,12.5359 16,10.7459 16,8.5359H16.26C16.53,8.5359 16.75,8.3159 16.75,8.0459V8.0259C16.75,7.7559 16.53,7.5359 16.26,7.5359H16C16,6.0559 15.19,4.7859 14,4.0859V5.0359C14,5.3159 13.78,5.5359 13.5,5.5359C13.22,5.5359 13,5.3159 13,5.0359V3.6759C12.68,3.5959 12.35,3.5359 12,3.5359C11.65,3.5359 11.32,3.5959 11,3.6759V5.0359C11,5.3159 10.78,5.5359 10.5,5.5359C10.22,5.5359 10,5.3159 10,5.0359V4.0859C8.81,4.7859 8,6.0559 8,7.5359H7.74C7.47,7.5359 7.25,7.7559 7.25,8.0259V8.0559C7.25,8.3159 7.47,8.5359 7.74,8.5359ZM14,8.5359C14,9.6359 13.1,10.5359 12,10.5359C10.9,10.5359 10,9.6359 10,8.5359H14Z",
                fillColor = SolidColor(imageVectorFillColorGray),
                vectorName = "cityworksServiceRequestTabImage",
            )
        // The assertion holds because the variable was assigned just above.
        return _cityworksServiceRequestTabImage!!
    }
