/*
 * Requests weather information for a chosen location through the view model, then dismisses the
 * location sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

import com.welvavex.data.repository.weather.LocalWeatherLocation
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

import kotlinx.coroutines.CoroutineScope

internal suspend fun fetchWeatherInformationAndDismiss(
    viewModel: DomainItemViewModel,
    location: LocalWeatherLocation?,
    scope: CoroutineScope,
    sheetState: SheetState,
    showWeatherLocationSheet: MutableState<Boolean>
) {
    // The second argument is true exactly when location is null, so a null location gives the call
    // (null, true).
    viewModel.getWeatherInformationForLocation(location, location == null)
    // The sheet is dismissed only after the weather request call has returned.
    dismissSheet(scope, sheetState, showWeatherLocationSheet)
}
