/*
 * Fetches weather info for the pager's current page only while the shared weather-widget flag is
 * true, and otherwise does nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

suspend fun retrieveWeatherInfoIfShown(
    viewModel: DomainItemViewModel,
    pagerState: PagerState,
    shouldShowWeatherWidget: MutableState<Boolean>
) {
    if (shouldShowWeatherWidget.value) viewModel.retrieveWeatherInfo(pagerState.currentPage)
}
