package com.welvavex.kmp.compose.ui.content.module

/**
 * Fetches the domain item location from the API when the local item has no geometry,
 * unless the item is unsynced.
 */
internal suspend fun ModuleViewModel.loadDomainItemLocationIfMissing(event: ModuleViewEvents) {
    // Get domain item details from local
    val domainItem =
        domainItemRepository.getDomainItem((event as ModuleViewEvents.LoadDomainItemLocation).domainItemId)
    // A missing local item is passed as null, and the API fetch still runs unless that lookup
    // reports it unsynced.
    val isUnsynedDomainItem =
        domainItemRepository.isDomainItemUnsynced(domainItem?.domainItem)

    // If geometry is not found, fetch the domain item location from API
    if (domainItem?.domainItem?.geometry == null && !isUnsynedDomainItem) {
        domainItemRepository.loadDomainItemLocation((event as ModuleViewEvents.LoadDomainItemLocation).domainItemId)
    }
}
