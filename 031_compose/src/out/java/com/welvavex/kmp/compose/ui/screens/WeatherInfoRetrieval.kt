package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

/**
 * when the weather widget should be shown, it will retrieve weather info for the current page
 */
internal suspend fun DomainItemViewModel.retrieveWeatherInfoIfShown(
    pagerState: PagerState, shouldShowWeatherWidget: MutableState<Boolean>,
) {
    // Reads the flag once at call time; when it is false, no weather is fetched for the current
    // page.
    if (shouldShowWeatherWidget.value)
        this.retrieveWeatherInfo(pagerState.currentPage)
}
