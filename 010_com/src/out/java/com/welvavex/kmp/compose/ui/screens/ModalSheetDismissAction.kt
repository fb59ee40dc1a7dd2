/*
 * Wraps a modal sheet state and the map view model so dismissing the modal sheet is a single
 * suspending call.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

@OptIn(ExperimentalMaterial3Api::class)
private class ModalSheetDismissAction(
    private val modalBottomSheetState: SheetState,
    private val mapViewModel: MapViewModel,
) {
    /**
     * Callers need a coroutine, and the call only forwards both held values to
     * dismissModalBottomSheet.
     */
    suspend operator fun invoke() {
        dismissModalBottomSheet(modalBottomSheetState, mapViewModel)
    }
}
