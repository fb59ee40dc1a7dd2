/*
 * Copies any searched weather information into the item on the pager's current page, passing true
 * as the third argument to updateWeatherFields.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState

internal fun applySearchWeather(
    viewModel: DomainItemViewModel,
    pagerState: PagerState,
    weatherInformationState: State<WeatherInformationState>,
) {
    // A null searchWeatherInformation returns early, so no update is made.
    val weatherInformation =
        weatherInformationState.value.searchWeatherInformation ?: return
    viewModel.updateWeatherFields(
        pagerState.currentPage,
        weatherInformation,
        true,
    )
}
