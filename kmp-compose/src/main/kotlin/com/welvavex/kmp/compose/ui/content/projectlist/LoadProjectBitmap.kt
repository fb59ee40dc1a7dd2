package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.util.getImageBitmap

/**
 * Loads the project image resized to 200x200 and stores it in the given state.
 */
internal fun loadProjectBitmap(projectImagePath: String, appBitmapDelegate: MutableState<ImageBitmap?>) {
    val requiredWidth = 200
    val requiredHeight = 200
    // Requests the image at 200x200; assigning the state replaces any earlier bitmap with this
    // result.
    val preloadedBitmap = getImageBitmap(projectImagePath, requiredWidth, requiredHeight)
    appBitmapDelegate.value = preloadedBitmap
}
