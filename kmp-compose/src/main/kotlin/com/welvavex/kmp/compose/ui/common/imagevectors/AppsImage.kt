/*
 * Builds the gray apps icon lazily from one path string and caches it in a file-level variable, so
 * later reads return the same ImageVector.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import com.welvavex.kmp.compose.theme.imageVectorFillColorGray

/**
 * Stays null until the getter first runs and is never reset afterwards.
 */
private var _apps: ImageVector? = null

/**
 * The apps (workflow chooser) icon: a grid of three by three squares.
 */
val ImageVectors.apps: ImageVector
    get() {
        if (_apps != null) {
            return _apps!!
        }
        _apps = ImageVectors.buildVectorIconsFromPathData(
            pathString = "M4,8H8V4H4V8ZM10,20H14V16H10V20ZM4,20H8V16H4V20ZM4,14H8V10H4V14ZM10,14H14V10H10V14ZM16,4V8H20V4H16ZM10,8H14V4H10V8ZM16,14H20V10H16V14ZM16,20H20V16H16V20Z",
            fillColor = SolidColor(imageVectorFillColorGray)
        )
        return _apps!!
    }
