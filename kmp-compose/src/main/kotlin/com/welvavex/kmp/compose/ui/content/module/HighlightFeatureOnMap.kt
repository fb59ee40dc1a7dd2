package com.welvavex.kmp.compose.ui.content.module

import kotlinx.coroutines.CoroutineScope

/**
 * Placeholder for highlighting a feature on the map; currently does nothing.
 */
internal suspend fun CoroutineScope.highlightFeatureOnMap() {
}
