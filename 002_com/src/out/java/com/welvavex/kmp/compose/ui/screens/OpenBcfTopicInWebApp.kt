package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler

/**
 * Helper function to open a BCF topic in the web application
 *
 * @param openBcfTopicInWebAppUrl URL to open in web app
 * @param localUriHandler URI handler for opening the URL
 */
internal fun openBcfTopicInWebApp(
    openBcfTopicInWebAppUrl: String?,
    localUriHandler: UriHandler
) {
    // Open the URL in web application
    openBcfTopicInWebAppUrl?.let {
        // A null URL is skipped silently; unlike openInWebAppUrl, this runs on the caller's thread
        // without suspending.
        localUriHandler.openUri(it.toString())
    }
}
