package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object DomainItemScreen {

    /**
     * Displays the header row of the domain item screen: the weather widget, or a spacer when it is
     * hidden, and the display group navigation button when more than one display group is shown as a tab.
     *
     * @param viewModel The view model of the domain item screen.
     * @param scope The coroutine scope of the domain item screen.
     * @param showWeatherSheet The state of the weather sheet.
     * @param weatherSheetState The weather sheet state.
     * @param attributesUiState The attribute ui state of the domain item screen.
     * @param showDisplayGroupSheet The state of the display group sheet.
     * @param displayGroupSheetState The display group sheet state.
     * @param raiseEvent The callback to raise event in the [DomainItemViewModel].
     * @param pagerState The pager state of the domain item screen.
     * @param selectedDisplayGroupItem The selected display group item.
     * @param shouldShowWeatherWidget The state of whether the weather widget should be shown.
     * @param weatherInformationState The state of the weather information.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun AnimatedVisibilityScope.DomainItemTabRow(
        viewModel: DomainItemViewModel,
        scope: CoroutineScope,
        showWeatherSheet: MutableState<Boolean>,
        weatherSheetState: SheetState,
        attributesUiState: AttributesUiState,
        showDisplayGroupSheet: MutableState<Boolean>,
        displayGroupSheetState: SheetState,
        raiseEvent: (Viewable.DomainItemScreenEvent) -> Unit,
        pagerState: PagerState,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem,
        shouldShowWeatherWidget: MutableState<Boolean>,
        weatherInformationState: State<WeatherInformationState>
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            if (shouldShowWeatherWidget.value) {
                // Reading the State value during composition makes this row recompose when the
                // weather information changes.
                val weatherUiState = weatherInformationState.value
                // The unit follows shouldUseMetricSystem. "--" is shown when either the weather
                // information or the chosen temperature is null.
                val temperature = if (weatherUiState.shouldUseMetricSystem) {
                    weatherUiState.weatherInformation?.temperatureC?.toString() ?: "--"
                } else {
                    weatherUiState.weatherInformation?.temperatureF?.toString() ?: "--"
                }
                ModusFloatingActionButton(
                    text = temperature,
                    image = weatherUiState.imageResourceForCondition,
                    style = FloatingActionButtonStyle.TERTIARY,
                    modifier = Modifier.kmpTestTag(testTag = "WeatherWidget"),
                    extendedText = text(SharedRes.strings.weather),
                    onClick = {
                        if (viewModel.connectivityUtil.isConnected.value) {
                            // Connectivity is checked at click time, not at composition, so the
                            // sheet opens only when currently connected; otherwise the unavailable
                            // dialog is shown instead.
                            scope.launch {
                                openWeatherSheet(weatherSheetState, showWeatherSheet)
                            }
                        } else {
                            viewModel.dialogDelegate.showWeatherUnavailableDialog()
                        }
                    }
                )
            } else {
                // The zero-size Spacer keeps a first child in the Row, so SpaceBetween still
                // pushes the navigation button to the end edge when the weather widget is hidden;
                // without it the button would sit at the start.
                Spacer(
                    modifier = Modifier
                )
            }
            // The filter is recomputed on every recomposition from the current display group list.
            val displayGroupTabs = attributesUiState.displayGroupList.filter { it.displayAsTab }
            // Only groups with displayAsTab count. The navigation button appears only with two or
            // more such tabs, since zero or one tab leaves nothing to switch between.
            if (displayGroupTabs.size > 1) {
                DisplayGroupNavigationButton(
                    onClick = {
                        scope.launch {
                            // Opening runs in the screen scope rather than inside the click
                            // callback itself.
                            openDisplayGroupSheet(displayGroupSheetState, raiseEvent, showDisplayGroupSheet)
                        }
                    },
                    scope = scope,
                    pagerState = pagerState,
                    attributesUiState = attributesUiState,
                    selectedDisplayGroupItem = selectedDisplayGroupItem,
                    raiseEvent = raiseEvent
                )
            }
        }
    }
}
