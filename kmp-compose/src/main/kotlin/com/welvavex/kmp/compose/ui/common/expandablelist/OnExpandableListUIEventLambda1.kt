/*
 * Opens the given URL through the click event's URI handler.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

internal class OnExpandableListUIEventLambda1(
    private val event: ExpandableListUIEvent,
    private val url: String,
) {
    suspend operator fun invoke() {
        // Throws ClassCastException for any other event type.
        event as ExpandableListUIEvent.SubCategoryOpenInWebAppClickEvent

        event.localUriHandler.openUri(url)
    }
}
