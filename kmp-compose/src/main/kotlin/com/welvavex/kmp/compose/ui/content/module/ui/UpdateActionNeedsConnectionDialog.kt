/*
 * Writes the given Boolean into this Compose state, so its readers recompose.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState

internal fun MutableState<Boolean>.updateActionNeedsConnectionDialog(value: Boolean) {
    this.value = value
}
