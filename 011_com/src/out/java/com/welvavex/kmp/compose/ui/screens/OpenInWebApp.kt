/*
 * Opens the web app URL through the UriHandler on Dispatchers.Default and suspends until
 * openInWebAppPage returns.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun openInWebApp(
    openInWebAppUrl: String,
    localUriHandler: UriHandler
): Unit = withContext(Dispatchers.Default) {
    openInWebAppPage(url = openInWebAppUrl, localUriHandler)
}
