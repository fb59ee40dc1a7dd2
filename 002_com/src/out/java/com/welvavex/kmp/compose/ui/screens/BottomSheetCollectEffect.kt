package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

/**
 * Represents an effect that handles collection of bottom sheet content.
 *
 * @param mapViewModel The view model responsible for managing map events and state.
 * @param showBottomSheetContent Lambda to display the bottom sheet content.
 */
internal class BottomSheetCollectEffect(
    private val mapViewModel: MapViewModel,
    private val showBottomSheetContent: (BottomSheetContent) -> Unit
) {
    suspend fun run() {
        // collect suspends while the flow keeps emitting, so run returns only when the flow
        // completes or the calling coroutine is cancelled.
        mapViewModel.showBottomSheetInModuleView.collect(
            BottomSheetCollector(
                showBottomSheetContent
            )
        )
    }
}
