/*
 * Builds a gray-filled icon from path data on first read and returns that same cached ImageVector
 * on every later read, using the helper's default 24 dp size and viewport.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import com.welvavex.kmp.compose.theme.imageVectorFillColorGray

/**
 * Null until the getter's first call, because an extension property has no backing field of its
 * own.
 */
private var _downloadWorkorderImage: ImageVector? = null
val ImageVectors.downloadWorkorderImage: ImageVector
    get() {
        if (_downloadWorkorderImage != null) {
            return _downloadWorkorderImage!!
        }
        _downloadWorkorderImage = ImageVectors.buildVectorIconsFromPathData(
            pathString = "M14,11V14H2V11H0V14C0,15.1 0.9,16 2,16H14C15.1,16 16,15.1 16,14V11H14ZM13,7L11.59,5.59L9,8.17V0H7V8.17L4.41,5.59L3,7L8,12L13,7Z",
            fillColor = SolidColor(imageVectorFillColorGray)
        )
        return _downloadWorkorderImage!!
    }
