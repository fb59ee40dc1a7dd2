package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState

/**
 * Suspend function that collects user timeout changes and updates the MutableState.
 */
private suspend fun collectUserTimeout(
    mainViewModel: MainViewModel,
    timeoutSeconds: MutableState<Long>
) {
    // Suspends for as long as the timeout flow keeps emitting.
    mainViewModel.getUserTimeoutFlow()?.collect(TimeoutSecondsCollector(timeoutSeconds))
}
