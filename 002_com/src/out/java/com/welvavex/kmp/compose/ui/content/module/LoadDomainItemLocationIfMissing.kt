/*
 * Asks the repository to load a domain item's location only when the stored item, or its geometry,
 * is missing.
 */
package com.welvavex.kmp.compose.ui.content.module

suspend fun ModuleViewModel.loadDomainItemLocationIfMissing(event: ModuleViewEvents) {
    val domainItem =
        domainItemRepository.getDomainItem((event as ModuleViewEvents.LoadDomainItemLocation).domainItemId)
    if (domainItem?.domainItem?.geometry == null) {
        domainItemRepository.loadDomainItemLocation((event as ModuleViewEvents.LoadDomainItemLocation).domainItemId)
    }
}
