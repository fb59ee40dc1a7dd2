/*
 * Asks the view model to clear its current weather location search.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

internal fun clearWeatherLocationSearch(viewModel: DomainItemViewModel) {
    viewModel.clearWeatherLocationSearch()
}
