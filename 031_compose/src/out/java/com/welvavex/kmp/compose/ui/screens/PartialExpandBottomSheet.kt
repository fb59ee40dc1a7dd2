/*
 * Suspends until the scaffold's bottom sheet settles in its partially expanded state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun BottomSheetScaffoldState.partialExpandBottomSheet() {
    this.bottomSheetState.partialExpand()
}
