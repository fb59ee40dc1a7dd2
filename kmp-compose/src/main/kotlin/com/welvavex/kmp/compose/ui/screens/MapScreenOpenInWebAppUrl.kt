/*
 * Opens the given link through the UriHandler when it is present; a null link does nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler

internal class MapScreenOpenInWebAppUrl(
    val openInWebAppUrl: String?,
    val localUriHandler: UriHandler
) {
    operator fun invoke() {
        openInWebAppUrl?.let {
            localUriHandler.openUri(it)
        }
    }
}
