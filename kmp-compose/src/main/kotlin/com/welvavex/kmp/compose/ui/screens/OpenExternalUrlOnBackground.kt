/*
 * Runs openExternalUrl on Dispatchers.Default, so the calling coroutine suspends until the
 * UriHandler call returns instead of making that call on its own dispatcher.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openExternalUrlOnBackground(
    localUriHandler: UriHandler,
    e: AttributeEditorUiEvent,
) {
    withContext(Dispatchers.Default) {
        openExternalUrl(localUriHandler, e)
    }
}
