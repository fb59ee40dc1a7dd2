/*
 * Opens the given URL through the Compose UriHandler passed in.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.platform.UriHandler

internal fun openUrlInWebApp(uriHandler: UriHandler, url: String) {
    uriHandler.openUri(url)
}
