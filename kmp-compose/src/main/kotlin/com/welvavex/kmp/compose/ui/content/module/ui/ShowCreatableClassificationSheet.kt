/*
 * Suspends until the given sheet state finishes showing its bottom sheet.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState

internal suspend fun showCreatableClassificationSheet(
    creatableClassificationSheetState: SheetState,
) {
    creatableClassificationSheetState.show()
}
