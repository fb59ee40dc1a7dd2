/*
 * Suspends while the view model fetches weather locations for the given query string.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

internal suspend fun fetchWeatherLocations(viewModel: DomainItemViewModel, query: String) {
    viewModel.getWeatherLocations(query)
}
