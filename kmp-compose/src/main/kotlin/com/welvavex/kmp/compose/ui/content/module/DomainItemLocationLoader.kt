/*
 * Asks the repository to load a domain item's location only when the item is not found or has no
 * geometry, so an item that already has geometry triggers no load.
 */
package com.welvavex.kmp.compose.ui.content.module

internal class DomainItemLocationLoader(
    private val owner: ModuleViewModel,
    private val event: ModuleViewEvents,
) {
    suspend operator fun invoke() {
        val domainItem =
            owner.domainItemRepository.getDomainItem((event as ModuleViewEvents.LoadDomainItemLocation).domainItemId)

        if(domainItem?.domainItem?.geometry == null) {
            owner.domainItemRepository.loadDomainItemLocation((event as ModuleViewEvents.LoadDomainItemLocation).domainItemId)
        }
    }
}
