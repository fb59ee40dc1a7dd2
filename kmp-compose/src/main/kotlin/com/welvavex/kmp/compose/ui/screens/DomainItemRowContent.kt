/*
 * Renders a full-width row with an optional weather button at the start and the display-group
 * navigation button at the end, and each button can open a bottom sheet. The class captures the
 * view model, coroutine scope, sheet states and visibility flags when it is built. Calling it from
 * composition reads the weather flags and state, so changes to them recompose the row. Each click
 * launches a coroutine on the captured scope that sets the sheet's visibility flag and then shows
 * that sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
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
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the row's inputs so the caller can pass them once and then invoke the row as a composable
 * inside an animated content scope.
 */
internal class DomainItemRowContent(
    private val viewModel: DomainItemViewModel,
    private val scope: CoroutineScope,
    private val showWeatherSheet: MutableState<Boolean>,
    private val weatherSheetState: SheetState,
    private val showDisplayGroupSheet: MutableState<Boolean>,
    private val displayGroupSheetState: SheetState,
    private val pagerState: PagerState,
    private val attributesUiState: AttributesUiState,
    private val selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
    private val raiseEvent: (DomainItemEvents) -> Unit,
    private val shouldShowWeatherWidget: MutableState<Boolean>,
    private val weatherInformationState: State<WeatherInformationState>
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Inside the Row lambda, `this` is the RowScope receiver, so this alias gives the nested
        // lambdas explicit access to the class's fields.
        val row = this
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Reading `.value` during composition subscribes the row, so toggling the flag adds or
            // removes the widget.
            if (row.shouldShowWeatherWidget.value) {
                val info = row.weatherInformationState.value
                // The unit setting selects the reading. With the metric system on, a Celsius value
                // of 21 shows as "21". With no weather information, "--" is shown in either unit.
                val weatherValue = if (info.shouldUseMetricSystem) {
                    info.weatherInformation?.temperatureC?.toString() ?: "--"
                } else {
                    info.weatherInformation?.temperatureF?.toString() ?: "--"
                }
                ModusFloatingActionButton(
                    text = weatherValue,
                    modifier = Modifier.kmpTestTag("WeatherWidget"),
                    leftImageResource = info.imageResourceForCondition,
                    style = FloatingActionButtonStyle.TERTIARY,
                    leftImageContentDescription = text(resource = SharedRes.strings.weather)
                ) {
                    // The weather sheet is only opened while online
                    if (row.viewModel.connectivityUtil.isConnected().value) {
                        // The flag is set before the suspending show() so the sheet is part of the
                        // composition before it animates open.
                        row.scope.launch {
                            row.showWeatherSheet.value = true
                            row.weatherSheetState.show()
                        }
                    } else {
                        // When offline, the sheet is not opened and a dialog from the view model's
                        // delegate is shown instead.
                        row.viewModel.dialogDelegate.showWeatherUnavailableDialog()
                    }
                }
            } else {
                // With SpaceBetween, this empty first child keeps the navigation button at the end
                // of the row when the weather widget is hidden.
                Spacer(Modifier)
            }
            DomainItemScreen.DisplayGroupNavigationButton(
                onClick = {
                    row.scope.launch {
                        // Same order as the weather sheet: make the sheet composable first, then
                        // animate it open.
                        row.showDisplayGroupSheet.value = true
                        row.displayGroupSheetState.show()
                    }
                },
                scope = row.scope,
                pagerState = row.pagerState,
                attributesUiState = row.attributesUiState,
                selectedDisplayGroupItem = row.selectedDisplayGroupItem,
                raiseEvent = row.raiseEvent
            )
        }
    }
}
