package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.ui.platform.UriHandler

import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem

/**
 * Opens the item in web app using the URL provided by the item display model.
 */
internal class DomainItemFooterOpenInWebApp(
    private val domainItemDisplayItem: DomainItemListDisplayItem,
    private val localUriHandler: UriHandler
) : () -> Unit {
    override fun invoke() {
        // A null URL makes this a no-op, with no error and no fallback.
        domainItemDisplayItem.openInWebAppUrl?.let { url ->
            localUriHandler.openUri(url)
        }
    }
}
