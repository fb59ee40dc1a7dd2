/*
 * Builds the body of the weather location sheet by connecting a WeatherLocationSearchSheet to
 * DomainItemViewModel. Search, selection and clear each launch a coroutine in the shared
 * coroutineScope, so the composable never waits for them. Closing instead clears the search
 * directly, then dismisses the sheet. Selection and dismissal both get the same SheetState and
 * visibility flag, so either can act on the sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welvavex.data.repository.weather.LocalWeatherLocation
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherLocationSearchSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sheet content composable for the weather location sheet.
 *
 * Search, selection and clear actions launch their work in [coroutineScope];
 * dismissing clears the search and closes the sheet.
 */
internal class WeatherLocationSheetContent(
    private val coroutineScope: CoroutineScope,
    private val viewModel: DomainItemViewModel,
    private val weatherLocationSheetState: SheetState,
    private val showWeatherLocationSheet: MutableState<Boolean>,
    private val weatherInformationState: State<WeatherInformationState>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Each call starts a separate coroutine and passes the typed text as the query.
        val onSearch: (String) -> Unit = {
            coroutineScope.launch {
                loadWeatherLocations(viewModel, query = it)
            }
        }
        // Null: the sheet's "use current location" row.
        val onLocationSelected: (LocalWeatherLocation?) -> Unit = {
            coroutineScope.launch {
                // The scope, sheet state and visibility flag are passed on so the selection step
                // can act on the sheet.
                selectWeatherLocation(
                    viewModel,
                    location = it,
                    coroutineScope,
                    weatherLocationSheetState = weatherLocationSheetState,
                    showWeatherLocationSheet = showWeatherLocationSheet,
                )
            }
        }

        // Reading weatherInformationState.value here makes this composable recompose when the
        // weather state changes. In onClose the search is cleared before dismissWeatherSheet is
        // called.
        WeatherLocationSearchSheet(
            weatherInformationState = weatherInformationState.value,
            onSearch = onSearch,
            onLocationSelected = onLocationSelected,
            onClear = {
                coroutineScope.launch { resetWeatherLocationSearch(viewModel) }
            },
            onClose = {
                viewModel.clearWeatherLocationSearch()
                dismissWeatherSheet(coroutineScope, weatherLocationSheetState, showWeatherLocationSheet)
            },
        )
    }
}
