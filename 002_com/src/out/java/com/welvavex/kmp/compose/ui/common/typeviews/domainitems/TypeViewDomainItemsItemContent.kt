/*
 * Adds one lazy-list row per related domain item, each drawn by RelatedDomainItemListItem. A row
 * gets the shared attribute state, its position and its own event handler. Column name and create
 * flag come from the shared display item, so they are the same for every row.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem

/**
 * Rows come from items, not from displayItem.domainItems. displayItem supplies only the column
 * name and create flag.
 */
internal fun LazyListScope.TypeViewDomainItemsItemContent(
    items: List<DomainItemListDisplayItem>,
    displayItem: TypeViewDomainItemsDisplayItem,
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeUIEvent) -> Unit,
) {
    // The position index is passed on as itemIndex.
    itemsIndexed(items) { index, domainItemDisplayItem ->
        val columnName = displayItem.attributeColumnName
        val isCreate = displayItem.isCreate

        // Handler is recreated only when the callback, state or item changes
        val onItemUIEvent =
            remember(onUiEvent, attributeUiState, domainItemDisplayItem) {
                attributeUiState.createAttributeUiEventHandler(onUiEvent, domainItemDisplayItem)
            }

        // The row gets both the attribute-level callback and the per-item handler, so it can raise
        // either kind of event.
        RelatedDomainItemListItem(
            attributeUiState = attributeUiState,
            domainItemDisplayItem = domainItemDisplayItem,
            onUiEvent = onUiEvent,
            onItemUIEvent = onItemUIEvent,
            columnName = columnName,
            itemIndex = index,
            isCreate = isCreate,
        )
    }
}
