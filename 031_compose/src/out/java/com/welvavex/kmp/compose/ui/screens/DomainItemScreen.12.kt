/*
 * Composes the top row of the domain item screen's slide-in content. The row is an extension on
 * AnimatedVisibilityScope, so it can only be called inside an animated-visibility block. Both
 * sheets' visibility flags and SheetState objects come from the caller, so the clicks here only
 * reveal sheets that the caller owns and draws. Each reveal is launched in the caller's
 * CoroutineScope. The display group path also receives raiseEvent, pagerState and the selected
 * item, which it hands on unchanged.
 */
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

/**
 * Only members of this object can call the private HorizontalSlideContent, so every caller must
 * pass all twelve states explicitly.
 */
object DomainItemScreen {
    /*
     * Top row of the slide-in content: the weather button (or an empty spacer)
     * on the left and, when more than one display group is shown as a tab,
     * the display group navigation button on the right.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun AnimatedVisibilityScope.HorizontalSlideContent(
        viewModel: DomainItemViewModel,
        scope: CoroutineScope,
        showWeatherSheet: MutableState<Boolean>,
        weatherSheetState: SheetState,
        attributesUiState: AttributesUiState,
        showDisplayGroupSheet: MutableState<Boolean>,
        displayGroupSheetState: SheetState,
        raiseEvent: (AttributeEvent) -> Unit,
        pagerState: PagerState,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem,
        shouldShowWeatherWidget: MutableState<Boolean>,
        weatherInformationState: State<WeatherInformationState>,
    ) {
        // Only start padding is applied, so whatever sits at the end of the row has no gap before
        // the right edge.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The flag is read at composition time, so changing shouldShowWeatherWidget recomposes
            // the row and swaps the button for the spacer.
            if (shouldShowWeatherWidget.value) {
                val weatherInfoState = weatherInformationState.value
                // For example, with the metric system on and temperatureC 21 the label is "21". If
                // weatherInformation or the chosen temperature is null, the label falls back to
                // "--".
                val displayTempUnit =
                    if (weatherInfoState.shouldUseMetricSystem) weatherInfoState.weatherInformation?.temperatureC?.toString()
                        ?: "--" else weatherInfoState.weatherInformation?.temperatureF?.toString()
                        ?: "--"
                ModusFloatingActionButton(
                    text = displayTempUnit,
                    icon = weatherInfoState.imageResourceForCondition,
                    style = FloatingActionButtonStyle.TERTIARY,
                    contentDescription = text(SharedRes.strings.weather),
                    modifier = Modifier.kmpTestTag("WeatherWidget"),
                ) {
                        // Connectivity is checked at click time, not at composition time, so a
                        // button drawn while online can still lead to the dialog.
                        if (viewModel.connectivityUtil.isConnected.value) {
                            scope.launch {
                                revealWeatherSheet(weatherSheetState, showWeatherSheet)
                            }
                        } else {
                            // When offline, no coroutine is launched and the sheet flag is left
                            // untouched.
                            viewModel.dialogDelegate.showWeatherUnavailableDialog()
                    }
                }
            } else {
                // Even though the spacer is empty, SpaceBetween still counts it as the first
                // child, which keeps the navigation button pinned to the end of the row.
                Spacer(Modifier)
            }
            // Groups whose displayAsTab is false are ignored when deciding whether navigation is
            // needed.
            val displayGroupTabs = attributesUiState.displayGroupList.filter { it.displayAsTab }
            // With zero or one tab, no button is drawn and the row holds only the weather button
            // or the spacer.
            if (displayGroupTabs.size > 1) {
                DisplayGroupNavigationButton(
                    onClick = {
                        scope.launch {
                            // The click only launches the reveal, so the handler returns at once
                            // while the sheet animates.
                            revealDisplayGroupSheet(
                                displayGroupSheetState = displayGroupSheetState,
                                raiseEvent = raiseEvent,
                                showSheet = showDisplayGroupSheet,
                            )
                        }
                    },
                    scope = scope,
                    pagerState = pagerState,
                    attributesUiState = attributesUiState,
                    selectedDisplayGroupItem = selectedDisplayGroupItem,
                    raiseEvent = raiseEvent,
                )
            }
        }
    }
}
