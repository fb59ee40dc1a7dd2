/*
 * Opens the URL through the URI handler; a null URL does nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler

internal fun openInWebAppUrl(openInWebAppUrl: String?, localUriHandler: UriHandler) {
    openInWebAppUrl?.let { url ->
        localUriHandler.openUri(url)
    }
}
