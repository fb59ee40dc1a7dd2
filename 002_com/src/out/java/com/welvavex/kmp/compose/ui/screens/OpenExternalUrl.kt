/*
 * Opens the URL carried by an attribute editor event through the given UriHandler, switching to
 * the default dispatcher.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun openExternalUrl(localUriHandler: UriHandler, e: AttributeEditorUiEvent) {
    withContext(Dispatchers.Default) {
        // The event must be an OnOpenExternalUrlEvent; any other event fails this cast.
        localUriHandler.openUri((e as AttributeEditorUiEvent.OnOpenExternalUrlEvent).url)
    }
}
