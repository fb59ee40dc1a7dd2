/*
 * Opens the URI carried by an attribute editor event through the given UriHandler.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun domainItemOpenUri(
    localUriHandler: UriHandler,
    e: AttributeEditorUiEvent
) {
    // openAttributeEventUri runs on Dispatchers.Default, and this function suspends until it
    // finishes.
    withContext(Dispatchers.Default) {
        openAttributeEventUri(
            localUriHandler,
            e
        )
    }
}
