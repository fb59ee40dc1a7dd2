/*
 * Opens a URL through Compose's UriHandler from a suspend context, switching to the Default
 * dispatcher first.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GISFeatureItemViewModel.openInWebAppAction(localUriHandler: UriHandler, url: String) {
    withContext(Dispatchers.Default) {
        localUriHandler.openUri(url)
    }
}
