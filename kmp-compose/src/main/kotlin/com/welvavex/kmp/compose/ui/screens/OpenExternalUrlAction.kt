/*
 * Opens the URL carried by an OnOpenExternalUrlEvent through the given UriHandler; any other event
 * type fails the cast.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

internal fun openExternalUrl(
    localUriHandler: UriHandler,
    e: AttributeEditorUiEvent,
) {
    localUriHandler.openUri((e as AttributeEditorUiEvent.OnOpenExternalUrlEvent).url)
}
