/*
 * Collects the map view model's bottom sheet content flow, suspending while collection runs and
 * passing each value to the display callback.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

suspend fun collectBottomSheetContent(
    mapViewModel: MapViewModel,
    showBottomSheetContent: (BottomSheetContent) -> Unit,
) {
    mapViewModel.showBottomSheetInModuleView.collect(BottomSheetContentCollector(showBottomSheetContent))
}
