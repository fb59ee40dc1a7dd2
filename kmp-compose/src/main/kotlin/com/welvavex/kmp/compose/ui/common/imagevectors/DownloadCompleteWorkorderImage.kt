package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import com.welvavex.kmp.compose.theme.imageVectorFillColorGray

private var _downloadCompleteWorkorderImage: ImageVector? = null

/**
 * Shown once a work order's files are downloaded: the tray of [downloadWorkorderImage] with a
 * check mark in place of the arrow.
 */
val ImageVectors.downloadCompleteWorkorderImage: ImageVector
    get() {
        if (_downloadCompleteWorkorderImage != null) {
            return _downloadCompleteWorkorderImage!!
        }
        _downloadCompleteWorkorderImage = ImageVectors.buildVectorIconsFromPathData(
            pathString = "M14,11V14H2V11H0V14C0,15.1 0.9,16 2,16H14C15.1,16 16,15.1 16,14V11H14ZM6.5,10.5L2.5,6.5L3.91,5.09L6.5,7.67L12.09,2.09L13.5,3.5L6.5,10.5Z",
            fillColor = SolidColor(imageVectorFillColorGray)
        )
        return _downloadCompleteWorkorderImage!!
    }
