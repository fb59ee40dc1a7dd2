/*
 * Sets the shared peek height to 350 dp first, then suspends while the scaffold's sheet moves to
 * its partially expanded position.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private class MapScreenBottomSheetPeekExpand(
    val peekHeight: MutableState<Dp>,
    val bottomSheetScaffoldState: BottomSheetScaffoldState
) {
    suspend operator fun invoke() {
        peekHeight.value = 350.dp
        bottomSheetScaffoldState.bottomSheetState.partialExpand()
    }
}
