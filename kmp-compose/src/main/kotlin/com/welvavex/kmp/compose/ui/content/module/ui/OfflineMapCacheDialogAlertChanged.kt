/*
 * Stores the requested visibility in the receiver state, which recomposes its readers.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState

internal fun MutableState<Boolean>.offlineMapCacheDialogAlertChanged(isShown: Boolean) {
    value = isShown
}
