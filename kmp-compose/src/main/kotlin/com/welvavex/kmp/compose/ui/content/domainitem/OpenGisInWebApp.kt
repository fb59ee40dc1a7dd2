/*
 * Opens the given URL through the Compose UriHandler it is passed.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.platform.UriHandler

private fun openGisInWebApp(localUriHandler: UriHandler, url: String) {
    localUriHandler.openUri(url)
}
