/*
 * Opens an optional link from a coroutine switched onto the default dispatcher.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openBcfTopicOnDefaultDispatcher(
    url: String?,
    uriHandler: UriHandler
) {
    // The caller resumes on its own dispatcher once this block returns.
    withContext(Dispatchers.Default) {
        openUriIfPresent(url = url, uriHandler = uriHandler)
    }
}
