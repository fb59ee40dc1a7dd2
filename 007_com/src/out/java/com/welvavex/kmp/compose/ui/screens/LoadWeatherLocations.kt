/*
 * Passes the search query unchanged to the view model's weather location lookup.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

private suspend fun loadWeatherLocations(domainItemViewModel: DomainItemViewModel, query: String) {
    domainItemViewModel.getWeatherLocations(query)
}
