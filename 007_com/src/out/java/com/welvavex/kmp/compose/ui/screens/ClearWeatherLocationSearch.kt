/*
 * Asks the given view model to clear the weather location search in one suspend call.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

private suspend fun clearWeatherLocationSearch(domainItemViewModel: DomainItemViewModel) {
    domainItemViewModel.clearWeatherLocationSearch()
}
