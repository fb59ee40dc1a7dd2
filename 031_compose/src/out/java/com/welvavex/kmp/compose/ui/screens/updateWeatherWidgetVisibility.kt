/*
 * Asks the view model whether the weather widget belongs on the pager's current page and writes
 * the answer into the Compose state read by the screen.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

internal fun updateWeatherWidgetVisibility(
    viewModel: DomainItemViewModel,
    pagerState: PagerState,
    shouldShowWeatherWidget: MutableState<Boolean>,
) {
    shouldShowWeatherWidget.value = viewModel.shouldShowWeatherWidget(pagerState.currentPage)
}
