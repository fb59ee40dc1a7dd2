/*
 * Builds a suspend lambda that copies the latest weather search result into the view model's
 * weather fields for the page the pager currently shows.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState
import kotlinx.coroutines.CoroutineScope

// Applies the searched weather data to the current page, if a search result exists.
fun updateWeatherFromSearch(
    viewModel: DomainItemViewModel,
    pagerState: PagerState,
    weatherInformationState: State<WeatherInformationState>
): suspend CoroutineScope.() -> Unit = {
    val weatherInformation = weatherInformationState.value.searchWeatherInformation
    if (weatherInformation != null) {
        // The search result and currentPage are both read when the lambda runs, not when it is
        // built. If the page changes in between, the newer page receives the data, and a null
        // result leaves the view model untouched.
        viewModel.updateWeatherFields(pagerState.currentPage, weatherInformation, true)
    }
}
