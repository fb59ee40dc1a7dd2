/*
 * Forwards a search query to the view model to load matching weather locations.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

private fun loadWeatherLocations(viewModel: DomainItemViewModel, query: String) {
    viewModel.getWeatherLocations(query)
}
