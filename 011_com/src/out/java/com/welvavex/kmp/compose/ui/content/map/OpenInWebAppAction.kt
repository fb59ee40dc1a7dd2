package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens the given URL through the given [UriHandler] on the default dispatcher.
 */
internal suspend fun openInWebAppAction(uriHandler: UriHandler, url: String) {
    // Suspends until openUri returns, then the caller resumes on its own dispatcher.
    withContext(Dispatchers.Default) {
        uriHandler.openUri(url)
    }
}
