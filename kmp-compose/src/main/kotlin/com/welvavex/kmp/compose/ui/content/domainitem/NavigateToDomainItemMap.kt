/*
 * Opens the map view for one domain item with child items shown and actions shown as the UI state
 * says. The form is marked modified only when the map returns true.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.compose.addQueryParamToRoutePath

internal suspend fun DomainItemViewModel.navigateToDomainItemMap(domainItemId: Long?, onNavigateForResult: suspend (String) -> Any?) {
    val route = "/domain-item-map-view".addQueryParamToRoutePath("domainItemId", domainItemId.toString())
        .addQueryParamToRoutePath("showActions", domainItemUiState.value.shouldShowActions.toString()).addQueryParamToRoutePath("showChildDomainItems", "true")
    val result = onNavigateForResult(route)
    if (result == true) {
        formModified()
    }
}
