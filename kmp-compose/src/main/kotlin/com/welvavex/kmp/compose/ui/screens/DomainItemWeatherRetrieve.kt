/*
 * Asks the view model to fetch weather info for the pager's current page, but only when the
 * weather-widget flag is true.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

private class DomainItemWeatherRetrieve(
    private val viewModel: DomainItemViewModel,
    private val pagerState: PagerState,
    private val shouldShowWeatherWidget: MutableState<Boolean>,
) {
    suspend fun retrieve() {
        if (shouldShowWeatherWidget.value) {
            // The page is read at call time, so the fetch follows whichever page is current when
            // retrieve() runs.
            val currentPageIndex = pagerState.currentPage
            viewModel.retrieveWeatherInfo(currentPageIndex)
        }
    }
}
