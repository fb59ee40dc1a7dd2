/*
 * Opens the display item's web-app URL through the given UriHandler, switching to the default
 * dispatcher first, and does nothing when the item has no URL.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OpenInWebAppAction(
    private val domainItemDisplayItem: DomainItemListDisplayItem,
    private val localUriHandler: UriHandler
) {
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: CoroutineScope) {
        withContext(Dispatchers.Default) {
            // A null openInWebAppUrl skips the call, so no URI is opened.
            domainItemDisplayItem.openInWebAppUrl?.let { localUriHandler.openUri(it) }
        }
    }
}
