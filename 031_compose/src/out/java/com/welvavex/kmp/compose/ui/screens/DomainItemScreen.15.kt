/*
 * Renders a single domain item's modal bottom sheets, each shown only while its remembered boolean
 * flag is true. View-model flows are collected into Compose state, and each sheet is fed from that
 * state. All sheet callbacks launch work on one coroutine scope tied to this composition.
 * Dismissal always animates the sheet away first and clears its flag only after the hide coroutine
 * ends, so the sheet leaves composition after its exit animation.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationBottomSheet
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherLocationSearchSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Screen composable for displaying a single domain item.
 *
 * Renders the actions bottom sheet, the weather information sheet and the
 * weather location search sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
public object DomainItemScreen {

    @Composable
    public fun Content(
        viewModel: DomainItemViewModel,
        onActionSelected: (String) -> Unit,
    ) {
        // Collected as State, so each emission recomposes Content and passes the new list to the
        // actions sheet.
        val formListItems = viewModel.formListItems.collectAsState()
        // These remembered flags survive recomposition but are not saved, so a recreated
        // composition starts with every sheet closed.
        val showActionsSheet = remember { mutableStateOf(false) }
        // With skipPartiallyExpanded set to true, each sheet moves only between hidden and fully
        // expanded.
        val actionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Despite its name, this one scope serves every sheet's callbacks; it is cancelled when
        // Content leaves composition, which also cancels any pending hide or load.
        val actionsSheetScope = rememberCoroutineScope()

        val showWeatherLocationSheet = remember { mutableStateOf(false) }
        val weatherLocationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val showWeatherSheet = remember { mutableStateOf(false) }
        val weatherSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // The empty WeatherInformationState() is shown until the flow's first emission arrives.
        val weatherInformationState =
            viewModel.weatherInformationState.collectAsState(WeatherInformationState())

        val pagerState =
            rememberPagerState {
                // The page count comes from this lambda; the pager state is only handed to
                // loadWeatherInformation on retry.
                3
            }

        if (showActionsSheet.value) {
            ActionsSheetContent(
                actions = formListItems.value,
                onDismissRequest = { action ->
                    actionsSheetScope.launch { actionsSheetState.hide() }.invokeOnCompletion {
                        // invokeOnCompletion also fires on cancellation, so the flag is cleared
                        // only if the sheet really ended hidden; a cancelled hide leaves it
                        // composed.
                        if (!actionsSheetState.isVisible) {
                            showActionsSheet.value = false
                            // An empty action string means the sheet was closed without a choice,
                            // so onActionSelected is skipped.
                            if (action.isNotEmpty()) {
                                onActionSelected(action)
                            }
                        }
                    }
                },
            )
        }

        if (showWeatherSheet.value) {
            WeatherInformationBottomSheet(
                state = weatherInformationState.value,
                onChangeLocation = {
                    actionsSheetScope.launch {
                        // The location search is started from inside the weather sheet, so both
                        // sheets can be composed at once.
                        showWeatherLocationSearch(
                            weatherLocationSheetState = weatherLocationSheetState,
                            showWeatherLocationSheet = showWeatherLocationSheet,
                        )
                    }
                },
                onTryAgain = {
                    actionsSheetScope.launch {
                        // Retrying reloads through the view model, and the collected state above
                        // shows the result.
                        loadWeatherInformation(
                            viewModel = viewModel,
                            pagerState = pagerState,
                            weatherInformationState = weatherInformationState,
                        )
                    }
                },
                onDismissRequest = {
                    dismissWeatherSheet(
                        scope = actionsSheetScope,
                        weatherSheetState = weatherSheetState,
                        showWeatherSheet = showWeatherSheet,
                    )
                },
            )
        }

        if (showWeatherLocationSheet.value) {
            WeatherLocationSearchSheet(
                state = weatherInformationState.value,
                onSearchLocation = { query ->
                    actionsSheetScope.launch {
                        // The query is trimmed first, so "  Oslo " is searched as "Oslo".
                        viewModel.searchWeatherLocation(query = query.trim())
                    }
                },
                onSelectSuggestion = { location ->
                    viewModel.updateWeatherLocationCoordinates(
                        latitude = location.latitude,
                        longitude = location.longitude,
                    )
                    viewModel.clearWeatherLocationSuggestions()
                    dismissSheet(
                        scope = actionsSheetScope,
                        weatherLocationSheetState = weatherLocationSheetState,
                        showWeatherLocationSheet = showWeatherLocationSheet,
                    )
                },
                onUseCurrentLocation = {
                    actionsSheetScope.launch { refreshWeatherLocation(viewModel) }
                },
                onDismissRequest = {
                    viewModel.clearWeatherLocationSearch()
                    dismissSheet(
                        scope = actionsSheetScope,
                        weatherLocationSheetState = weatherLocationSheetState,
                        showWeatherLocationSheet = showWeatherLocationSheet,
                    )
                },
            )
        }
    }

    // Hides the weather sheet, then removes it once the hide animation has completed.
    private fun dismissWeatherSheet(
        scope: CoroutineScope,
        weatherSheetState: SheetState,
        showWeatherSheet: MutableState<Boolean>,
    ) {
        // Unlike the actions sheet, there is no visibility check here, so the flag is cleared even
        // if the hide was cancelled.
        scope.launch { weatherSheetState.hide() }
            .invokeOnCompletion {
                showWeatherSheet.value = false
            }
    }

    // Hides the weather location sheet, then removes it once the hide animation has completed.
    internal fun dismissSheet(
        scope: CoroutineScope,
        weatherLocationSheetState: SheetState,
        showWeatherLocationSheet: MutableState<Boolean>,
    ) {
        // Internal rather than private, so other code in the module can close the location sheet
        // through the same hide-then-remove order.
        scope.launch { weatherLocationSheetState.hide() }
            .invokeOnCompletion {
                showWeatherLocationSheet.value = false
            }
    }

}
