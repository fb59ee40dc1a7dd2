/*
 * Opens the domain item map view and marks the form modified when that screen returns true.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.compose.addQueryParamToRoutePath

suspend fun DomainItemViewModel.domainItemMapNavigation(
    domainItemId: Long?,
    onNavigateForResult: suspend (String) -> Any?
) {
    // Parameters are added inside out: domainItemId, then showActions from the current UI state,
    // then showChildDomainItems always true; a null id is sent as the text "null".
    val domainItemRoute = addQueryParamToRoutePath(
        uri = addQueryParamToRoutePath(
            uri = addQueryParamToRoutePath(
                uri = "/domain-item-map-view",
                key = "domainItemId",
                value = domainItemId.toString()
            ),
            key = "showActions",
            value = domainItemUiState.value.shouldShowActions.toString()
        ),
        key = "showChildDomainItems",
        value = true.toString()
    )

    val result = onNavigateForResult(domainItemRoute)
    if (result == true) formModified()
}
