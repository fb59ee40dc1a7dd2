/*
 * Suspends until the scaffold's bottom sheet finishes hiding, so callers need a coroutine.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState

internal suspend fun hideBottomSheet(
    scaffoldState: BottomSheetScaffoldState
) {
    scaffoldState.bottomSheetState.hide()
}
