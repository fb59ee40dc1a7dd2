/*
 * Requests weather data for the chosen location, or from the API when none is given, then passes
 * the scope, sheet state and flag to dismissSheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

import com.welvavex.data.repository.weather.LocalWeatherLocation
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

import kotlinx.coroutines.CoroutineScope

suspend fun loadWeatherInformation(
    viewModel: DomainItemViewModel,
    location: LocalWeatherLocation?,
    scope: CoroutineScope,
    weatherLocationSheetState: SheetState,
    showWeatherLocationSheet: MutableState<Boolean>
) {
    // A null location selects the API path: null gives fromApi true, and any location gives false.
    val fromApi = location == null
    viewModel.getWeatherInformationForLocation(location, fromApi)
    dismissSheet(scope, weatherLocationSheetState, showWeatherLocationSheet)
}
