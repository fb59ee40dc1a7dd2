/*
 * Opens the scaffold's bottom sheet when the view model holds some sheet content.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

private suspend fun showBottomSheetIfContent(
    mapViewModel: MapViewModel,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
) {
    // This only ever shows the sheet. With None nothing happens, and a sheet that is already open
    // is left as it is.
    if (mapViewModel.bottomSheetContent.value != BottomSheetContent.None) {
        bottomSheetScaffoldState.bottomSheetState.show()
    }
}
