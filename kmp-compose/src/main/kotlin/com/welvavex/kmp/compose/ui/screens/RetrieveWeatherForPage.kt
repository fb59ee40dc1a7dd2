package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

/**
 * Triggers a weather-info retrieval for the current page of [pagerState], but
 * only if the weather widget is currently shown, as told by
 * `shouldShowWeatherWidget`.
 */
internal suspend fun retrieveWeatherForPage(
    viewModel: DomainItemViewModel,
    pagerState: PagerState,
    shouldShowWeatherWidget: MutableState<Boolean>,
) {
    // The flag is only read here, so updateWeatherWidgetVisibility must run first for this page.
    if (shouldShowWeatherWidget.value) {
        viewModel.retrieveWeatherInfo(pagerState.currentPage)
    }
}
