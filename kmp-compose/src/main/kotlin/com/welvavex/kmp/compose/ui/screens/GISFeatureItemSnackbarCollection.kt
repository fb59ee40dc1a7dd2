/*
 * Forwards every snackbar event the GIS feature item view model emits to the delegate, suspending
 * while collection continues.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

suspend fun collectGISFeatureItemSnackbars(
    viewModel: GISFeatureItemViewModel,
    snackBarDelegate: SnackbarDelegate,
) {
    viewModel.snackbarFlow.collect(SnackbarEventCollector(snackBarDelegate))
}
