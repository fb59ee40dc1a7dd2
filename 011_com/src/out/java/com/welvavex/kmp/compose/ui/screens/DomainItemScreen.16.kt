/*
 * Builds the bottom sheets of a domain item screen (weather information, weather location search,
 * form choice and display group) and the disposable effects tied to it. Sheet callbacks launch
 * their work on a CoroutineScope handed in by the caller. Each sheet pairs a SheetState, which
 * drives its animation, with a MutableState<Boolean> that says whether it is shown. Closing a
 * sheet hides the SheetState first and only then clears the flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.content.BottomSheetItem
import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationBottomSheet
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherLocationSearchSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object DomainItemScreen {


    /**
     * Reads weatherInformationState.value, so the sheet recomposes whenever that state changes;
     * onChangeLocation and onRetry launch coroutines, while onClose calls dismissWeatherSheet
     * directly and passes the scope to it.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun ColumnScope.WeatherInformationSheet(
        scope: CoroutineScope,
        showWeatherLocationSheet: MutableState<Boolean>,
        weatherLocationSheetState: SheetState,
        weatherInformationState: State<WeatherInformationState>,
        viewModel: DomainItemViewModel,
        pagerState: PagerState,
        weatherSheetState: SheetState,
        showWeatherSheet: MutableState<Boolean>,
    ) {
        WeatherInformationBottomSheet(
            state = weatherInformationState.value,
            onChangeLocation = {
                scope.launch {
                    // Opens the location search sheet over the weather sheet without closing the
                    // weather sheet.
                    showLocationSheet(weatherLocationSheetState, showWeatherLocationSheet)
                }
            },
            onRetry = {
                scope.launch {
                    refreshWeatherInformation(
                        viewModel = viewModel,
                        pagerState = pagerState,
                        weatherInformationState = weatherInformationState,
                    )
                }
            },
            onClose = {
                dismissWeatherSheet(
                    scope = scope,
                    weatherSheetState = weatherSheetState,
                    showWeatherSheet = showWeatherSheet,
                )
            },
        )
    }

    /**
     * Because hide() suspends until the hide animation ends, the flag is cleared only after the
     * sheet is out of view; clearing it first would drop the sheet from composition mid-animation.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    internal fun dismissSheet(scope: CoroutineScope, weatherLocationSheetState: SheetState, showWeatherLocationSheet: MutableState<Boolean>) {
        scope.launch {
            weatherLocationSheetState.hide()
            showWeatherLocationSheet.value = false
        }
    }

    @Composable
    private fun ModalBottomSheetInsets(): WindowInsets {
        return modalBottomSheetWindowInsetsHack.current
    }

    /**
     * Query changes, selection and clearing each start their own coroutine; onDismiss clears the
     * search synchronously before the sheet starts hiding, so reopening it starts from an empty
     * search.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun ColumnScope.WeatherLocationSheetContent(
        scope: CoroutineScope,
        viewModel: DomainItemViewModel,
        weatherLocationSheetState: SheetState,
        showWeatherLocationSheet: MutableState<Boolean>,
        weatherInformationState: State<WeatherInformationState>,
    ) {
        WeatherLocationSearchSheet(
            state = weatherInformationState.value,
            onQueryChanged = { query ->
                scope.launch {
                    searchWeatherLocations(viewModel, query)
                }
            },
            onLocationSelected = { location ->
                scope.launch {
                    // The scope and sheet state are passed on so the selection step can close the
                    // location sheet itself.
                    selectWeatherLocation(
                        viewModel = viewModel,
                        location = location,
                        scope = scope,
                        weatherLocationSheetState = weatherLocationSheetState,
                        showWeatherLocationSheet = showWeatherLocationSheet,
                    )
                }
            },
            onClearSearch = {
                scope.launch {
                    clearWeatherLocations(viewModel)
                }
            },
            onDismiss = {
                viewModel.clearWeatherLocationSearch()
                dismissSheet(
                    scope = scope,
                    weatherLocationSheetState = weatherLocationSheetState,
                    showWeatherLocationSheet = showWeatherLocationSheet,
                )
            },
        )
    }

    /**
     * Returns the list at the moment of the call, so a selection is matched against the current
     * items rather than those seen when the callback was built.
     */
    private fun formListItems(formListItemsState: State<List<BottomSheetItem>>) = formListItemsState.value

    /**
     * Matches by id, not by reference, and takes the first item with that id; if no item matches,
     * nothing happens and the sheet stays open.
     */
    private fun onFormSelected(
        formListItemsState: State<List<BottomSheetItem>>,
        viewModel: DomainItemViewModel,
        onNavigateForResult: (FormDefinition, FormsIntake) -> Unit,
        selectedBottomSheetItem: BottomSheetItem,
    ) {
        formListItems(formListItemsState)
            .firstOrNull { it.id == selectedBottomSheetItem.id }
            ?.let { selectedForm ->
                viewModel.onFormDefinitionSelected(selectedForm, onNavigateForResult)
                // Hides the sheet only after the selected form has been handed to the view model.
                viewModel.hideBottomSheet()
            }
    }

    /**
     * The show flag is forwarded inside a launched coroutine, so the caller's callback returns at
     * once.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    private fun displayGroupSheetChanged(
        scope: CoroutineScope,
        displayGroupSheetState: SheetState,
        showDisplayGroupSheet: MutableState<Boolean>,
        show: Boolean,
    ) {
        scope.launch { displayGroupSheetState.setDisplayGroupSheet(show, showDisplayGroupSheet) }
    }

    /**
     * Passes the event through unchanged.
     */
    private fun eventRaised(raiseEvent: (DomainItemEvents) -> Unit, event: DomainItemEvents) {
        raiseEvent(event)
    }

    /**
     * When the effect leaves composition, GoBack is raised, so leaving the screen counts as a back
     * navigation.
     */
    private fun DisposableEffectScope.raiseOnDispose(
        raiseEvent: (DomainItemEvents) -> Unit,
    ): DisposableEffectResult = onDispose { raiseEvent(DomainItemEvents.GoBack) }

    /**
     * Registers as soon as the effect starts and unregisters the same view model on dispose, so
     * each registration has a matching removal when the effect's keys change or the screen goes
     * away.
     */
    private fun DisposableEffectScope.registerViewModelListener(
        viewModel: DomainItemViewModel,
    ): DisposableEffectResult {
        SyncEventListeners.registerListener(viewModel)
        return onDispose { SyncEventListeners.unregisterListener(viewModel) }
    }
}
