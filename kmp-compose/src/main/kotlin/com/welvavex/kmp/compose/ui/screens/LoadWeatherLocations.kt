/*
 * Passes a location search query to the view model and returns its result.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

internal suspend fun loadWeatherLocations(viewModel: DomainItemViewModel, query: String) =
    viewModel.getWeatherLocations(query)
