/*
 * Replaces the view model's bottom sheet content with an action sheet that carries the given
 * callback, which receives the selected action as a string.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

internal fun updateActionSheetContent(
    mapViewModel: MapViewModel,
    onActionSelected: (String) -> Unit
) {
    mapViewModel.updateBottomSheetState(
        BottomSheetContent.ActionSheetContent(
            false,
            onActionSelected
        )
    )
}
