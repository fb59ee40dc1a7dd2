/*
 * Runs the null-safe URL opener on the default dispatcher and suspends until it returns.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openInWebAppUrlInBackground(openInWebAppUrl: String?, localUriHandler: UriHandler) {
    // The caller resumes on its own context afterward.
    withContext(Dispatchers.Default) {
        openInWebAppUrl(openInWebAppUrl, localUriHandler)
    }
}
