/*
 * Opens an optional web-app URL through the given handler, off the caller's thread.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Non-composable helper that opens the URI on Dispatchers.Default.
 */
internal suspend fun openInWebAppUrl(
    openInWebAppUrl: String?,
    localUriHandler: UriHandler
) {
    withContext(Dispatchers.Default) {
        // A null URL does nothing; the string is passed on unchanged.
        openInWebAppUrl?.let {
            localUriHandler.openUri(it)
        }
    }
}
