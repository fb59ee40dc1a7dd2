/*
 * Handles an empty identify-features result by doing nothing.
 */
package com.welvavex.kmp.compose.ui.content.map

internal class GISFeatureItemViewModelIdentifyFeatureResultsEmpty {
    operator fun invoke() {
        // Do nothing.
    }
}
