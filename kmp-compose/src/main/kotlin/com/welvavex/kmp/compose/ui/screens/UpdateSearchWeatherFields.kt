package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState

/**
 * Applies the searched weather data to the currently shown pager page when a search result exists.
 * @param viewModel DomainItemViewModel used to update weather field values for the current page.
 * @param pagerState pager state used to resolve the selected page.
 * @param weatherInformationState UI state containing the searched weather information.
 */
suspend fun updateSearchWeatherFields(
    viewModel: DomainItemViewModel,
    pagerState: PagerState,
    weatherInformationState: State<WeatherInformationState>
) {
    // With no search result, returns without touching any page's fields.
    val weatherInformation = weatherInformationState.value.searchWeatherInformation ?: return
    // Targets the page current at call time. For example, currentPage 2 updates only page index 2.
    viewModel.updateWeatherFields(
        pagerState.currentPage,
        weatherInformation,
        true
    )
}
