package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.common.SnackbarDelegate

/**
 * Call from a coroutine that is cancelled when the screen goes away.
 */
internal suspend fun observeSnackbarEvents(viewModel: GISFeatureEditViewModel, snackBarDelegate: SnackbarDelegate) {
    // Collecting a SharedFlow never completes, so this suspends until cancelled
    viewModel.snackbarFlow.collect(SnackbarEventCollector(snackBarDelegate))
}
