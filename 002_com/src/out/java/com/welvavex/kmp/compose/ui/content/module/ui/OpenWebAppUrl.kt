/*
 * Opens the item's web app link through the given UriHandler, switching to Dispatchers.Default for
 * the call; nothing is opened when openInWebAppUrl is null.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OpenWebAppUrl(
    private val domainItemDisplayItem: DomainItemListDisplayItem, private val localUriHandler: UriHandler
    )
{
     suspend fun openInWebApp() {
        withContext(Dispatchers.Default) {
            domainItemDisplayItem.openInWebAppUrl?.let { localUriHandler.openUri(it) }
        }
    }
}
