/*
 * Moves the scaffold's bottom sheet to its partially expanded state and suspends until that move
 * ends.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api

@OptIn(ExperimentalMaterial3Api::class)
suspend fun PartialExpandBottomSheetEffect(bottomSheetScaffoldState: BottomSheetScaffoldState) =
    bottomSheetScaffoldState.bottomSheetState.partialExpand()
