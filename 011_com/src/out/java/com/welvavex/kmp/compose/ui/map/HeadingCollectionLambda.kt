package com.welvavex.kmp.compose.ui.map

import com.welvavex.location.UnityLocationManagerInterface
import kotlinx.coroutines.flow.filterNotNull

/**
 * Collects the non-null headings of the location manager into the view model.
 */
internal class HeadingCollectionLambda(
    private val locationManager: UnityLocationManagerInterface,
    private val viewModel: DesktopMapViewModel
) {
    /**
     * Suspends for as long as headingFlow keeps emitting. Null headings are dropped before they
     * reach the collector.
     */
    suspend fun invoke() {
        locationManager.headingFlow.filterNotNull().collect(HeadingFlowCollector(viewModel))
    }
}
