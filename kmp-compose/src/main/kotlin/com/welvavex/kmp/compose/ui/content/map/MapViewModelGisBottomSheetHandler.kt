package com.welvavex.kmp.compose.ui.content.map

/**
 * Handles the bottom sheet expand state.
 */
internal fun MapViewModel.gisBottomSheetHandler(): (Boolean) -> Unit {
    // This is a bound reference, so holding it keeps this view model reachable.
    return ::onBottomSheetExpandState
}
