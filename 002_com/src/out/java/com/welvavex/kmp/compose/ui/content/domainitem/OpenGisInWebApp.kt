package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.platform.UriHandler

/**
 * Opens the given GIS web app [url] through the [UriHandler].
 */
internal fun openGisInWebApp(localUriHandler: UriHandler, url: String) {
    // The url is passed on unchanged, with no checking here.
    localUriHandler.openUri(url)
}
