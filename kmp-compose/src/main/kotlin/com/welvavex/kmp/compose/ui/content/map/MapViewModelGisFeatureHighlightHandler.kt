package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem

/**
 * Handles highlighting a feature on the map when a user selects one from a list.
 */
internal fun MapViewModel.gisFeatureHighlightHandler(): (FeatureItem) -> Unit {
    // This is a bound reference, so holding it keeps this view model reachable.
    return ::onHighlightFeatureOnMap
}
