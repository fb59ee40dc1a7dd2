/*
 * Expands the more actions sheet, suspending until its show animation completes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

internal suspend fun showMoreActionsSheet(moreActionsSheetState: SheetState) {
    moreActionsSheetState.show()
}
