/*
 * Supplies a gray-filled icon named cityworksInspectionTabImage, built once from a single path
 * string through the shared factory and cached in a private file-level variable for all later
 * reads.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.imageVectorFillColorGray

/**
 * Null until the first read of the property below; after that it always refers to the built
 * vector.
 */
private var _cityworksInspectionTabImage: ImageVector? = null
val ImageVectors.cityworksInspectionTabImage: ImageVector
    get() {
        if (_cityworksInspectionTabImage != null) {
            return _cityworksInspectionTabImage!!
        }
        // Size overrides: 24 dp wide by 25 dp tall with a 24 by 25 viewport, so each viewport unit
        // is one dp on both axes and the icon is one unit taller than the factory default.
        _cityworksInspectionTabImage = ImageVectors.buildVectorIconsFromPathData(
            vectorName = "cityworksInspectionTabImage",
            defaultWidth = 24.dp,
            defaultHeight = 25.dp,
            viewportWidth = 24.0f,
            viewportHeight = 25.0f,
            pathString = "M15.5,14.0359H14.71L14.43,13.7659C15.41,12.6259 16,11.1459 16,9.5359C16,5.9459 13.09,3.0359 9.5,3.0359C5.91,3.0359 3,5.9459 3,9.5359C3,13.1259 5.91,16.0359 9.5,16.0359C11.11,16.0359 12.59,15.4459 13.73,14.4659L14,14.7459V15.5359L19,20.5259L20.49,19.0359L15.5,14.0359V14.0359ZM9.5,14.0359C7.01,14.0359 5,12.0259 5,9.5359C5,7.0459 7.01,5.0359 9.5,5.0359C11.99,5.0359 14,7.0459 14,9.5359C14,12.0259 11.99,14.0359 9.5,14.0359Z,M9.4957,3.0359C5.9101,3.0359 3,5.9459 3,9.5316C3,13.1172 5.9101,16.0273 9.4957,16.0273C13.0814,16.0273 15.9915,13.1172 15.9915,9.5316C15.9915,5.9459 13.0814,3.0359 9.4957,3.0359ZM9.4957,14.7282C6.6311,14.7282 4.2991,12.3962 4.2991,9.5316C4.2991,6.667 6.6311,4.335 9.4957,4.335C12.3603,4.335 14.6923,6.667 14.6923,9.5316C14.6923,12.3962 12.3603,14.7282 9.4957,14.7282ZM12.4773,6.6605L8.1966,10.9412L6.5142,9.2653L5.5983,10.1812L8.1966,12.7794L13.3932,7.5829L12.4773,6.6605Z",
            fillColor = SolidColor(imageVectorFillColorGray)
        )
        return _cityworksInspectionTabImage!!
    }
