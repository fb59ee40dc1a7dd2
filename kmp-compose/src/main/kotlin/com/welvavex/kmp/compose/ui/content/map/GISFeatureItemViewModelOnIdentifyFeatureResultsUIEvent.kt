package com.welvavex.kmp.compose.ui.content.map

// Launched as a coroutine that does no work.
internal suspend fun GISFeatureItemViewModel.onIdentifyFeatureResultsUIEventDone() {
}
