/*
 * Takes a click event, casts it to the open-in-web-app event, and hands the URL to its handler on
 * the default dispatcher.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ExpandableListUIEvent.handleOpenUrlFromExpandableListEventClickCopy(url: String) {
    // Suspends the caller until openUri returns.
    withContext(Dispatchers.Default) {
        (this@handleOpenUrlFromExpandableListEventClickCopy as ExpandableListUIEvent.SubCategoryOpenInWebAppClickEvent).localUriHandler.openUri(
            url
        )
    }
}
