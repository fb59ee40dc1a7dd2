package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

/**
 * Updates the local weather-widget visibility flag based on the current
 * page of [pagerState]. The view-model decides whether the page shows the
 * weather widget; the screen only mirrors that answer into a Compose state.
 */
internal fun updateWeatherWidgetVisibility(
    viewModel: DomainItemViewModel,
    pagerState: PagerState,
    shouldShowWeatherWidget: MutableState<Boolean>,
) {
    // Only the current page is asked about, so this must run again whenever the page changes or
    // the flag goes stale.
    shouldShowWeatherWidget.value = viewModel.shouldShowWeatherWidget(pagerState.currentPage)
}
