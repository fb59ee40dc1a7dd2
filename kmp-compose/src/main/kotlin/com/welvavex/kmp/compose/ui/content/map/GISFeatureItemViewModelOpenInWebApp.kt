/*
 * Opens the given URL through the Compose UriHandler.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.platform.UriHandler

internal class GISFeatureItemViewModelOpenInWebApp(
    private val localUriHandler: UriHandler,
    private val url: String
) {
    operator fun invoke() {
        localUriHandler.openUri(url)
    }
}
