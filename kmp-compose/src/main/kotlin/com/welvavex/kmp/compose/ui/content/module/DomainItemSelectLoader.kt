/*
 * Returns the repository's domain item for the id in a DomainItemListSelectEvent, or null when
 * none is found; other event types fail the cast.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.domainitem.DomainItemDisplayItem

internal class DomainItemSelectLoader(
    private val owner: ModuleViewModel,
    private val event: ModuleViewEvents,
) {
    suspend operator fun invoke(): DomainItemDisplayItem? =
        owner.domainItemRepository.getDomainItem((event as ModuleViewEvents.DomainItemListSelectEvent).domainItemId)
}
