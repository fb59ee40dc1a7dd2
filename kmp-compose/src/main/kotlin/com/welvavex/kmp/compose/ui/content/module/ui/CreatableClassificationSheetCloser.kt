/*
 * Closes a bottom sheet: close() suspends while hide() animates it away, and only after that sets
 * the shared visibility flag to false.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

class CreatableClassificationSheetCloser(
    private val creatableClassificationSheetState: SheetState,
    private val showCreatableClassificationsSheet: MutableState<Boolean>
) {
    suspend fun close() {
        creatableClassificationSheetState.hide()
        showCreatableClassificationsSheet.value = false
    }
}
