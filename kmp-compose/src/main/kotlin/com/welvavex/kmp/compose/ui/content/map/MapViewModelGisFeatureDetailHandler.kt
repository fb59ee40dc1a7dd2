package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem

/**
 * Handles navigation to a feature detail screen.
 */
internal fun MapViewModel.gisFeatureDetailHandler(): (FeatureItem, (String) -> Unit, suspend (String) -> Any?) -> Unit {
    // This is a bound reference, so holding it keeps this view model reachable.
    return ::onNavigateToFeatureDetailScreen
}
