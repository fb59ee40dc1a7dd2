/*
 * Refreshes identify features through the view model, then shows the scaffold's bottom sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api

import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

@OptIn(ExperimentalMaterial3Api::class)
suspend fun showBottomSheetAndRefreshIdentifyFeatures(
    viewModel: GISFeatureItemViewModel,
    scaffoldState: BottomSheetScaffoldState
) {
    viewModel.getUpdatedIdentifyFeaturesHelper()
    // Reached only after the refresh call returns, so the sheet opens afterwards.
    scaffoldState.bottomSheetState.show()
}
