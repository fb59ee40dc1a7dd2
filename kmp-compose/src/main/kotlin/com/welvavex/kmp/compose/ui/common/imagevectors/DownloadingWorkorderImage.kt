/*
 * Exposes a gray-filled icon as an ImageVectors extension property, built through
 * buildVectorIconsFromPathData with its default 24 dp size and 24-unit viewport. The first read
 * stores the result in a private file-level variable, and every later read returns that vector
 * without rebuilding.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import com.welvavex.kmp.compose.theme.imageVectorFillColorGray

private var _downloadingWorkorderImage: ImageVector? = null
val ImageVectors.downloadingWorkorderImage: ImageVector
    get() {
        if (_downloadingWorkorderImage != null) {
            return _downloadingWorkorderImage!!
        }
        // Only the path and fill are passed, so the path coordinates are read against the default
        // 24 by 24 viewport.
        _downloadingWorkorderImage = ImageVectors.buildVectorIconsFromPathData(
            pathString = "M16.32,2.26C14.84,1.05 13.01,0.25 11,0.05V2.07C12.46,2.25 13.79,2.83 14.9,3.69L16.32,2.26ZM17.93,9H19.95C19.75,6.99 18.95,5.16 17.74,3.68L16.31,5.1C17.17,6.21 17.75,7.54 17.93,9ZM16.31,14.9L17.74,16.33C18.95,14.85 19.75,13.01 19.95,11.01H17.93C17.75,12.46 17.17,13.79 16.31,14.9ZM11,17.93V19.95C13.01,19.75 14.84,18.95 16.32,17.74L14.89,16.31C13.79,17.17 12.46,17.75 11,17.93ZM13.59,8.59L11,11.17V5H9V11.17L6.41,8.58L5,10L10,15L15,10L13.59,8.59ZM9,17.93V19.95C3.95,19.45 0,15.19 0,10C0,4.81 3.95,0.55 9,0.05V2.07C5.05,2.56 2,5.92 2,10C2,14.08 5.05,17.44 9,17.93Z",
            fillColor = SolidColor(imageVectorFillColorGray)
        )
        return _downloadingWorkorderImage!!
    }
