/*
 * Suspending callable that moves the scaffold's bottom sheet to its partially expanded state and
 * returns once that finishes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api

@OptIn(ExperimentalMaterial3Api::class)
internal class PartialExpandBottomSheet(
    private val bottomSheetScaffoldState: BottomSheetScaffoldState,
) {
    suspend operator fun invoke() = bottomSheetScaffoldState.bottomSheetState.partialExpand()
}
