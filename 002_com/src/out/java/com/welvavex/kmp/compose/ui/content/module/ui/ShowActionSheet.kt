/*
 * Shows an action sheet by giving the map view model new bottom sheet content, which carries the
 * caller's callback for the selected action string.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

class ShowActionSheet(
    private val mapViewModel: MapViewModel,
    private val onActionSelected: ((String) -> Unit)
) {
    suspend operator fun invoke() {
        mapViewModel.updateBottomSheetState(
            BottomSheetContent.ActionSheetContent(
                false,
                onActionSelected
            )
        )
    }
}
