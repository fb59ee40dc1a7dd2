/*
 * Routes each snackbar event emitted by the view model's flow to the snackbar delegate through
 * SnackbarEventCollector.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

internal suspend fun collectSnackbarEvents(
    viewModel: GISFeatureItemViewModel,
    snackBarDelegate: SnackbarDelegate
) {
    // Suspends until the flow completes or the calling coroutine is cancelled.
    viewModel.snackbarFlow.collect(SnackbarEventCollector(snackBarDelegate))
}
