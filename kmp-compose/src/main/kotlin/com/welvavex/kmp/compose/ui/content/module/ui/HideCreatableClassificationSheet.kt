/*
 * Hides the creatable-classification sheet, then sets its visibility flag to false once hiding
 * completes.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
suspend fun hideCreatableClassificationSheet(
    creatableClassificationSheetState: SheetState,
    creatableClassificationsSheetVisible: MutableState<Boolean>
) {
    creatableClassificationSheetState.hide()
    // This is reached only after hide returns, so cancelling the coroutine during hide leaves the
    // flag true.
    creatableClassificationsSheetVisible.value = false
}
