/*
 * Closes both map sheets, then clears the view model's sheet content.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

internal suspend fun hideBottomSheets(
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    modalBottomSheetState: SheetState,
    mapViewModel: MapViewModel,
) {
    // Each hide suspends until its sheet is hidden, so the steps run in order. If the coroutine is
    // cancelled midway, the content is never reset to None.
    bottomSheetScaffoldState.bottomSheetState.hide()
    modalBottomSheetState.hide()
    mapViewModel.updateBottomSheetState(BottomSheetContent.None)
}
