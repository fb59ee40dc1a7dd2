/*
 * Delegates clearing the weather location search to the given view model.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

fun clearWeatherLocationSearch(viewModel: DomainItemViewModel) {
    viewModel.clearWeatherLocationSearch()
}
