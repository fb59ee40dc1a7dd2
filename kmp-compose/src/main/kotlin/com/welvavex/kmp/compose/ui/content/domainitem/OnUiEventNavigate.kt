/*
 * Opens the domain item map view with the item id, action visibility and child items enabled, and
 * marks the form modified when navigation returns true.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.compose.addQueryParamToRoutePath

internal suspend fun onUiEventNavigate(onNavigateForResult: suspend (String) -> Any?, domainItemId: Long?, model: DomainItemViewModel) {
    // A null domainItemId is passed as the string "null".
    var path = "/domain-item-map-view".addQueryParamToRoutePath("domainItemId", domainItemId.toString())
    path = path.addQueryParamToRoutePath("showActions", model.domainItemUiState.value.shouldShowActions.toString())
    path = path.addQueryParamToRoutePath("showChildDomainItems", "true")
    // The map view reports true when something was changed there
    val anyChanged = onNavigateForResult(path)
    if (anyChanged == true) {
        model.formModified()
    }
}
