/*
 * Copies weather information found by search into the view model's weather fields for the pager's
 * current page.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState

private suspend fun updateWeatherFieldsFromSearch(
    viewModel: DomainItemViewModel,
    pagerState: PagerState,
    weatherInformationState: State<WeatherInformationState>
) {
    // Does nothing when no search result is present.
    weatherInformationState.value.searchWeatherInformation?.let {
        viewModel.updateWeatherFields(pagerState.currentPage, it, true)
    }
}
