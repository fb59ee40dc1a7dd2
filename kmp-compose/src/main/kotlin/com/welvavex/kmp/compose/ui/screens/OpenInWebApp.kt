/*
 * Builds a MapScreenOpenInWebAppUrl from the URL and handler and invokes it on the default
 * dispatcher, suspending until it returns.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun openInWebApp(
    openInWebAppUrl: String?,
    localUriHandler: UriHandler,
) {
    withContext(Dispatchers.Default) {
        MapScreenOpenInWebAppUrl(openInWebAppUrl, localUriHandler)()
    }
}
