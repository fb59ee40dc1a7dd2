/*
 * Hides the classification sheet, then clears the flag that tracks whether it is shown; close
 * suspends, so call it from a coroutine.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

/**
 * Action to close the creatable classification sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class CloseCreatableClassificationSheet(
    private val creatableClassificationSheetState: SheetState,
    private val showCreatableClassificationsSheetDelegate: MutableState<Boolean>,
) {
    suspend fun close() {
        // hide suspends until the hide animation ends; if it is cancelled it throws, and the flag
        // below stays true.
        creatableClassificationSheetState.hide()
        showCreatableClassificationsSheetDelegate.value = false
    }
}
