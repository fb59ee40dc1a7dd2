/*
 * Shows the image markup view for a fixed image name and forwards back presses to the caller; any
 * captured bitmap goes to a callback that ignores it.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupState
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupView

object ImageMarkupScreen {
    const val route = "/image-markup"
    const val title = "Image Markup"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {}
    ) {
        // Created once when the screen enters composition and kept across recompositions, so
        // markup state survives redraws but is lost when the screen leaves.
        val state = remember { ImageMarkupState() }
        val onImageCaptured = remember { { bitmap: ImageBitmap -> } }

        ImageMarkupView(
            modifier = modifier,
            state = state,
            imageName = "markup.jpg",
            onBack = onBack,
            onImageCaptured = onImageCaptured
        )
    }
}
