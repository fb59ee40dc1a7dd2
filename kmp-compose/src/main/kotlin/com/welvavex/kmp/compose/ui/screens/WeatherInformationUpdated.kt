/*
 * Copies searched weather data into the view model for the page the pager currently shows.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState

internal suspend fun weatherInformationUpdated(
    viewModel: DomainItemViewModel,
    pagerState: PagerState,
    weatherInformationState: State<WeatherInformationState>
) {
    // A null search result leaves nothing to apply, so the function returns without touching the
    // view model.
    val weatherData = weatherInformationState.value.searchWeatherInformation ?: return
    viewModel.updateWeatherFields(pagerState.currentPage,weatherData,true)
}
