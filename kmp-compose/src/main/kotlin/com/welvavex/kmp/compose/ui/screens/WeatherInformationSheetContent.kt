/*
 * Bundles the coroutine scope, sheet states, visibility flags, view model and pager needed by the
 * weather information bottom sheet. Callers can then render it by invoking the object with just a
 * ColumnScope. Each invocation passes the current weather state and three click callbacks to
 * WeatherInformationBottomSheet: open location search, apply the search to the pager, and dismiss.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationBottomSheet
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WeatherInformationSheetContent(
    private val scope: CoroutineScope,
    private val showWeatherLocationSheet: MutableState<Boolean>,
    private val weatherLocationSheetState: SheetState,
    private val weatherInformationState: State<WeatherInformationState>,
    private val viewModel: DomainItemViewModel,
    private val pagerState: PagerState,
    private val weatherSheetState: SheetState,
    private val showWeatherSheet: MutableState<Boolean>
) {
    /**
     * Reading weatherInformationState.value here subscribes this composable to state changes, so
     * the sheet recomposes with fresh weather data.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        WeatherInformationBottomSheet(
            weatherInformationState.value,
            {
                // Opening the location search sheet is suspending, so it runs in the supplied scope
                // instead of the click callback.
                scope.launch {
                    showWeatherLocationSheet(weatherLocationSheetState, showWeatherLocationSheet)
                }
            },
            {
                scope.launch {
                    // Launched in the held scope, like the location callback, so the click handler
                    // returns immediately.
                    applySearchWeather(viewModel, pagerState, weatherInformationState)
                }
            },
            {
                // No launch is needed here, because dismissWeatherSheet receives the scope itself.
                dismissWeatherSheet(scope, weatherSheetState, showWeatherSheet)
            }
        )
    }
}
