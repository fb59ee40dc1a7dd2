/*
 * Fetches the domain item whose id a DomainItemListSelectEvent carries, via the view model's
 * repository; any other event type fails the cast.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.domainitem.DomainItemDisplayItem

class FetchDomainItemAction(
    private val viewModel: ModuleViewModel,
    private val event: ModuleViewEvents
) {

    suspend operator fun invoke(): DomainItemDisplayItem? {
        return viewModel.domainItemRepository.getDomainItem((event as ModuleViewEvents.DomainItemListSelectEvent).domainItemId)
    }
}
