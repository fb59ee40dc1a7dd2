/*
 * Suspending wrapper that hands the scope, map view model and sheet state unchanged to
 * dismissModalBottomSheet, adding no logic of its own.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.CoroutineScope

private suspend fun dismissBottomSheetCoroutine(
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    modalBottomSheetState: SheetState
) {
    dismissModalBottomSheet(
        scope,
        mapViewModel,
        modalBottomSheetState
    )
}
