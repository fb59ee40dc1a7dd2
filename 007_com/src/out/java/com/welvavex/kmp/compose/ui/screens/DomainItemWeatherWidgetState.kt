/*
 * Recomputes whether the weather widget should be shown for the pager's current page and stores
 * the answer in the shouldShowWeatherWidget state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

private class DomainItemWeatherWidgetState(
    private val viewModel: DomainItemViewModel,
    private val pagerState: PagerState,
    private val shouldShowWeatherWidget: MutableState<Boolean>,
) {
    fun update() {
        shouldShowWeatherWidget.value = viewModel.shouldShowWeatherWidget(pagerState.currentPage)
    }
}
