/*
 * Bundles a coroutine scope, a bottom-sheet scaffold state and the map view model so a caller can
 * dismiss the scaffold's sheet with one plain call.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
private class DismissScaffoldBottomSheetAction(
    private val bottomSheetScope: CoroutineScope,
    private val bottomSheetScaffoldState: BottomSheetScaffoldState,
    private val mapViewModel: MapViewModel,
) {
    /**
     * Not suspending, so it can be called outside a coroutine; it hands its held scope to
     * dismissScaffoldBottomSheet along with the state and view model.
     */
    operator fun invoke() {
        dismissScaffoldBottomSheet(bottomSheetScope, bottomSheetScaffoldState, mapViewModel)
    }
}
