/*
 * Forwards clearing of the weather location search to the view model.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

private fun clearWeatherLocationSearch(viewModel: DomainItemViewModel) =
    viewModel.clearWeatherLocationSearch()
