/*
 * Sets the flag to true before suspending in SheetState.show, which is the reverse of the order
 * used when hiding the sheet.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

/**
 * Marks the creatable classifications sheet as shown, then expands it.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun showCreatableClassificationsSheet(
        creatableClassificationSheetState: SheetState,
        showCreatableClassificationsSheet: MutableState<Boolean>,
) {
    showCreatableClassificationsSheet.value = true
    // Suspends until showing finishes; if the coroutine is cancelled here, the flag stays true.
    creatableClassificationSheetState.show()
}
