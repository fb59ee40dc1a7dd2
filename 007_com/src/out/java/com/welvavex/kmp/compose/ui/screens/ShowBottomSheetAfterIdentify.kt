/*
 * Shows the scaffold's bottom sheet after an identify, suspending until the show animation
 * finishes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

internal suspend fun showBottomSheetAfterIdentify(
    viewModel: GISFeatureItemViewModel,
    scaffoldState: BottomSheetScaffoldState
) {
    viewModel.updatedIdentifyFeaturesHelper
    scaffoldState.bottomSheetState.show()
}
