/*
 * Applies a chosen weather location and then closes the location sheet. It asks the view model for
 * weather information first, then hands the scope, sheet state and visibility flag to
 * dismissWeatherSheet. Because it is a suspend function, callers must run it from a coroutine.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.weather.LocalWeatherLocation
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun selectWeatherLocation(
    viewModel: DomainItemViewModel,
    location: LocalWeatherLocation?,
    scope: CoroutineScope,
    weatherLocationSheetState: SheetState,
    showWeatherLocationSheet: MutableState<Boolean>
) {
    // No location selected means the current location is used
    viewModel.getWeatherInformationForLocation(location, location == null)
    // Dismissal comes after the request is issued, so the sheet closes whether or not a location
    // was picked.
    dismissWeatherSheet(scope, weatherLocationSheetState, showWeatherLocationSheet)
}
