/*
 * Suspends until the creatable-classification sheet is shown, so callers need a coroutine.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

internal suspend fun showCreatableClassificationSheet(creatableClassificationSheetState: SheetState) {
    creatableClassificationSheetState.show()
}
