/*
 * Registers an image-markup screen under a route and title, and renders the markup view with one
 * remembered state, a fixed image name, and its done action sent to the caller's back callback.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupState
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupView

object ImageMarkupScreen {
    const val route = "/image-markup"
    const val title = "Image Markup"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        ImageMarkupView(
            modifier = modifier,
            state = remember { ImageMarkupState() },
            imageName = "markup.jpg",
            onDone = onBack,
            onSave = {}
        )
    }
}
