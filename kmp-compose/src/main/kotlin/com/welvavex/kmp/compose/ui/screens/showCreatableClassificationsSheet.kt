/*
 * Expands the creatable-classifications sheet, suspending until show() completes; callers need a
 * coroutine scope.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@ExperimentalMaterial3Api
suspend fun showCreatableClassificationsSheet(creatableClassificationSheetState: SheetState) {
    creatableClassificationSheetState.show()
}
