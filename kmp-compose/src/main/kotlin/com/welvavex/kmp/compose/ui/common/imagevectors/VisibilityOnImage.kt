/*
 * Builds visibilityOnImage on its first read by passing one path string to
 * buildVectorIconsFromPathData. It stores the result in a private top-level variable and returns
 * that stored instance on every later read.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.vector.ImageVector

@Suppress("ObjectPropertyName")
private var _visibilityOnImage: ImageVector? = null

val ImageVectors.visibilityOnImage: ImageVector
    get() {
        if (_visibilityOnImage != null) {
            return _visibilityOnImage!!
        }
        // The path data nests outlines around (12, 11.5): a disc of radius 4.5, from 7.5 to 16.5,
        // around a smaller one of radius 2.7, from 9.3 to 14.7, inside an outer shape spanning x 1
        // to 23 and y 4 to 19 with an inner outline from x 3.2 to 20.8 and y 6 to 17.
        _visibilityOnImage = buildVectorIconsFromPathData(
            pathString = "M12,16Q13.875,16 15.188,14.688Q16.5,13.375 16.5,11.5Q16.5,9.625 15.188,8.312Q13.875,7 12,7Q10.125,7 8.812,8.312Q7.5,9.625 7.5,11.5Q7.5,13.375 8.812,14.688Q10.125,16 12,16ZM12,14.2Q10.875,14.2 10.088,13.412Q9.3,12.625 9.3,11.5Q9.3,10.375 10.088,9.587Q10.875,8.8 12,8.8Q13.125,8.8 13.913,9.587Q14.7,10.375 14.7,11.5Q14.7,12.625 13.913,13.412Q13.125,14.2 12,14.2ZM12,19Q8.35,19 5.35,16.962Q2.35,14.925 1,11.5Q2.35,8.075 5.35,6.037Q8.35,4 12,4Q15.65,4 18.65,6.037Q21.65,8.075 23,11.5Q21.65,14.925 18.65,16.962Q15.65,19 12,19ZM12,11.5Q12,11.5 12,11.5Q12,11.5 12,11.5Q12,11.5 12,11.5Q12,11.5 12,11.5Q12,11.5 12,11.5Q12,11.5 12,11.5Q12,11.5 12,11.5Q12,11.5 12,11.5ZM12,17Q14.825,17 17.188,15.512Q19.55,14.025 20.8,11.5Q19.55,8.975 17.188,7.487Q14.825,6 12,6Q9.175,6 6.812,7.487Q4.45,8.975 3.2,11.5Q4.45,14.025 6.812,15.512Q9.175,17 12,17Z"
        )
        return _visibilityOnImage!!
    }
