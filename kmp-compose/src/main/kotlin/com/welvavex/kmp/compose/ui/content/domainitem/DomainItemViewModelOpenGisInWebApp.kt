/*
 * Opens a URL through a Compose UriHandler while suspending the caller until the call finishes.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openGisInWebAppInBackground(localUriHandler: UriHandler, url: String) {
    // openUri runs on the Default dispatcher; the caller resumes on its own context, and
    // exceptions propagate to it.
    withContext(Dispatchers.Default) {
        localUriHandler.openUri(url)
    }
}
