/*
 * Opens the link through the given handler; a null link does nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler

internal fun openUriIfPresent(
    url: String?,
    uriHandler: UriHandler
) {
    url?.let { openBcfTopicInWebAppUrl ->
        uriHandler.openUri(openBcfTopicInWebAppUrl)
    }
}
