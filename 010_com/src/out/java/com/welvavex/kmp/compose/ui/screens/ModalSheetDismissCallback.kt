/*
 * Holds a modal sheet state and the map view model, both readable from outside, and dismisses that
 * sheet through one suspending call.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

@OptIn(ExperimentalMaterial3Api::class)
private class ModalSheetDismissCallback(
    val modalBottomSheetState: SheetState,
    val mapViewModel: MapViewModel,
) {
    /**
     * Must be called from a coroutine; it delegates to dismissModalBottomSheet.
     */
    suspend operator fun invoke() {
        dismissModalBottomSheet(modalBottomSheetState, mapViewModel)
    }
}
