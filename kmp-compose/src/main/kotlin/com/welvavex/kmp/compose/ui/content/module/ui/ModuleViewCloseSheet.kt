/*
 * Hides the bottom sheet, waiting until it is hidden, and only then calls onClose.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.BottomSheetScaffoldState

internal suspend fun closeSheet(bottomSheetScaffoldState: BottomSheetScaffoldState, onClose: () -> Unit) {
    bottomSheetScaffoldState.bottomSheetState.hide()
    onClose()
}
