/*
 * Clears the view model's weather location search through a single call.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

internal fun resetWeatherLocationSearch(viewModel: DomainItemViewModel) {
    viewModel.clearWeatherLocationSearch()
}
