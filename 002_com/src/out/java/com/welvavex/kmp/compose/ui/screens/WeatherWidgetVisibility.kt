/*
 * Asks the view model whether the current pager page should show the weather widget. The answer is
 * stored in the flag that retrieveWeatherInfoIfShown reads.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

fun updateWeatherWidgetVisibility(
    viewModel: DomainItemViewModel,
    pagerState: PagerState,
    shouldShowWeatherWidget: MutableState<Boolean>
) {
    val shouldShowWeather = viewModel.shouldShowWeatherWidget(pagerState.currentPage)
    shouldShowWeatherWidget.value = shouldShowWeather
}
