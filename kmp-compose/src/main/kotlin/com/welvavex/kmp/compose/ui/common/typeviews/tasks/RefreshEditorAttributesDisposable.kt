/*
 * Sets a shared Boolean state flag back to false when the Compose effect that returned this result
 * is disposed.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.tasks

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class RefreshEditorAttributesDisposable(private val refreshEditorAttributesDelegate: MutableState<Boolean>) :
    DisposableEffectResult {
    override fun dispose() {
        refreshEditorAttributesDelegate.value = false
    }
}
