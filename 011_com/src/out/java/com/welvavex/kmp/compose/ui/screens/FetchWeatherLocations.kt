/*
 * Passes the search query unchanged to the view model's weather location lookup.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

fun fetchWeatherLocations(viewModel: DomainItemViewModel, query: String) {
    viewModel.getWeatherLocations(query)
}
