/*
 * Moves a scaffold's bottom sheet to its partially expanded height, suspending during the
 * animation.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState

private suspend fun partiallyExpandBottomSheet(bottomSheetScaffoldState: BottomSheetScaffoldState) {
    bottomSheetScaffoldState.bottomSheetState.partialExpand()
}
