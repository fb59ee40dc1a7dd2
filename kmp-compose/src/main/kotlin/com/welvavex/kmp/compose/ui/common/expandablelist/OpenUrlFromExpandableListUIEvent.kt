/*
 * Opens a URL through the URI handler held by a sub-category open-in-web-app click event, running
 * on the default dispatcher.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ExpandableListUIEvent.handleOpenUrlFromExpandableListEventClick(url: String) {
    // The receiver is cast without a check, so any other event type throws ClassCastException.
    withContext(Dispatchers.Default) {
        (this@handleOpenUrlFromExpandableListEventClick as ExpandableListUIEvent.SubCategoryOpenInWebAppClickEvent).localUriHandler.openUri(
            url
        )
    }
}
