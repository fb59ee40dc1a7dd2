/*
 * Builds lazy-list rows for domain items and for related-item groups, and lays out one group's
 * cards in a column. Both LazyListScope extensions map a list through itemsIndexed, ignore the
 * index, and pass the same onUiEvent callback to every row, so all rows report to one handler.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import kotlinx.collections.immutable.PersistentList

// One lazy list entry per domain item, without keys or content types.
private fun LazyListScope.typeViewDomainItemsList(
    domainItems: PersistentList<IDomainItemDisplayItem>,
    displayItem: TypeViewDomainItemsDisplayItem,
    attributeUiState: AttributeUiState,
    onUiEvent: (DomainItemUiEvent) -> Unit
) {
    // Only domainItem differs between rows. Every row gets the same displayItem, attributeUiState
    // and callback.
    itemsIndexed(domainItems) { _, domainItem ->
        TypeViewDomainItemsListItem(
            domainItem = domainItem,
            displayItem = displayItem,
            attributeUiState = attributeUiState,
            onUiEvent = onUiEvent
        )
    }
}

private fun LazyListScope.relatedDomainItemFormList(
    relatedDomainItemDisplayItem: List<RelatedDomainItemDisplayItem>,
    onUiEvent: (DomainItemUiEvent) -> Unit,
    attributeColumnName: String
) {
    // Every card gets the same attributeColumnName. With no key, each card is identified by its
    // position.
    itemsIndexed(relatedDomainItemDisplayItem) { _, relatedDomainItem ->
        RelatedDomainItemGroupCard(
            relatedDomainItem,
            onUiEvent = onUiEvent,
            attributeColumnName = attributeColumnName
        )
    }
}

/**
 * Needs an AnimatedVisibilityScope receiver, so it can only be called from animated-visibility
 * content.
 */
@Composable
private fun AnimatedVisibilityScope.relatedDomainItemGroupCardContent(
    relatedDomainItemDisplayItem: RelatedDomainItemDisplayItem,
    attributeColumnName: String,
    onUiEvent: (DomainItemUiEvent) -> Unit
){
    Column(){
        // Only the group's domainItemList is read here.
        RelatedDomainItemCardList(
            relatedDomainItemDisplayItem.domainItemList,
            attributeColumnName,
            onUiEvent
        )
    }
}
