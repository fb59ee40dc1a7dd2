/*
 * Applies a chosen weather location to the view model, then dismisses the location sheet by
 * passing on the scope, the sheet state and the visibility flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.weather.LocalWeatherLocation
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import kotlinx.coroutines.CoroutineScope

private suspend fun selectWeatherLocation(
    viewModel: DomainItemViewModel,
    location: LocalWeatherLocation?,
    scope: CoroutineScope,
    weatherLocationSheetState: SheetState,
    showWeatherLocationSheet: MutableState<Boolean>
) {
    // A null location also sets the second argument to true.
    viewModel.getWeatherInformationForLocation(location, location == null)
    dismissSheet(scope, weatherLocationSheetState, showWeatherLocationSheet)
}
