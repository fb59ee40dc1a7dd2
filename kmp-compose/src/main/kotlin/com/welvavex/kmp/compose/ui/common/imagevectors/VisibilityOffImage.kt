/*
 * Creates visibilityOffImage on its first read by passing one path string to
 * buildVectorIconsFromPathData. It keeps the result in a private top-level variable, so the string
 * is handed over only once and later reads return the stored ImageVector.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.vector.ImageVector

@Suppress("ObjectPropertyName")
private var _visibilityOffImage: ImageVector? = null

val ImageVectors.visibilityOffImage: ImageVector
    get() {
        if (_visibilityOffImage != null) {
            // Asserted non-null because a mutable top-level var cannot be smart-cast after the
            // check.
            return _visibilityOffImage!!
        }
        // The string uses absolute M, L, Q and Z commands with x from 1 to 23 and y from 2.8 to
        // 22.6; besides the outline it contains a diagonal band bounded by (1.4, 4.2), (2.8, 2.8),
        // (21.2, 21.2) and (19.8, 22.6).
        _visibilityOffImage = buildVectorIconsFromPathData(
            pathString = "M16.1,13.3 L14.65,11.85Q14.875,10.675 13.975,9.65Q13.075,8.625 11.65,8.85L10.2,7.4Q10.625,7.2 11.062,7.1Q11.5,7 12,7Q13.875,7 15.188,8.312Q16.5,9.625 16.5,11.5Q16.5,12 16.4,12.438Q16.3,12.875 16.1,13.3ZM19.3,16.45 L17.85,15.05Q18.8,14.325 19.538,13.462Q20.275,12.6 20.8,11.5Q19.55,8.975 17.212,7.487Q14.875,6 12,6Q11.275,6 10.575,6.1Q9.875,6.2 9.2,6.4L7.65,4.85Q8.675,4.425 9.75,4.212Q10.825,4 12,4Q15.775,4 18.725,6.087Q21.675,8.175 23,11.5Q22.425,12.975 21.488,14.238Q20.55,15.5 19.3,16.45ZM19.8,22.6 L15.6,18.45Q14.725,18.725 13.838,18.863Q12.95,19 12,19Q8.225,19 5.275,16.913Q2.325,14.825 1,11.5Q1.525,10.175 2.325,9.037Q3.125,7.9 4.15,7L1.4,4.2L2.8,2.8L21.2,21.2ZM5.55,8.4Q4.825,9.05 4.225,9.825Q3.625,10.6 3.2,11.5Q4.45,14.025 6.787,15.512Q9.125,17 12,17Q12.5,17 12.975,16.938Q13.45,16.875 13.95,16.8L13.05,15.85Q12.775,15.925 12.525,15.962Q12.275,16 12,16Q10.125,16 8.812,14.688Q7.5,13.375 7.5,11.5Q7.5,11.225 7.537,10.975Q7.575,10.725 7.65,10.45ZM13.525,10.725Q13.525,10.725 13.525,10.725Q13.525,10.725 13.525,10.725Q13.525,10.725 13.525,10.725Q13.525,10.725 13.525,10.725Q13.525,10.725 13.525,10.725Q13.525,10.725 13.525,10.725ZM9.75,12.6Q9.75,12.6 9.75,12.6Q9.75,12.6 9.75,12.6Q9.75,12.6 9.75,12.6Q9.75,12.6 9.75,12.6Q9.75,12.6 9.75,12.6Q9.75,12.6 9.75,12.6Z"
        )
        return _visibilityOffImage!!
    }
