/*
 * Leaves the domain item screen with a DomainItemResult only when the view model can still look
 * the item up by its internal id; otherwise it goes back with null.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import moe.tlaster.precompose.navigation.Navigator

internal suspend fun navigateBackWithDomainItemResult(
    viewModel: DomainItemViewModel,
    navigator: Navigator,
    externalRelatedItemTypes: Set<String>,
) {
    // Falls back to -1L when no item data is loaded, and the lookup decides the outcome.
    val itemInternalId = viewModel.domainItemData?.internalid ?: -1L
    if (viewModel.getDomainItem(itemInternalId) == null) {
        navigator.goBackWith(null as DomainItemResult?)
    } else {
        // isRelatedItem is true when relateditemtype is null or not in externalRelatedItemTypes.
        // For example, a type that is listed in externalRelatedItemTypes gives false.
        navigator.goBackWith(
            DomainItemResult(
                internalId = viewModel.domainItemData?.internalid,
                isRelatedItem = viewModel.domainItemData?.relateditemtype
                    ?.let { relatedItemType -> relatedItemType !in externalRelatedItemTypes }
                    ?: true,
            ),
        )
    }
}
