package com.welvavex.kmp.compose.ui.content.domainitem

/**
 * Suspending, but the empty body returns at once.
 */
internal suspend fun onIdentifyFeatureResultsUIEvent() {
    // Intentionally does nothing.
}
