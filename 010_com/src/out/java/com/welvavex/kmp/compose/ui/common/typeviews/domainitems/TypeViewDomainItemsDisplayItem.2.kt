package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList

/**
 * A null relatedDomainItems becomes an empty list. isError is true only when errorText is
 * non-null, so test isError, not errorText, for an error state.
 */
internal fun AttributeUiState.createTypeViewDomainItemDisplayItem() =
    TypeViewDomainItemsDisplayItem(
        columnName = columnName,
        list = relatedDomainItems ?: persistentListOf(),
        isReadOnly = isReadOnly,
        title = aliasName,
        instructions = instructions,
        showFillMethods = showFillButton,
        isError = errorText != null,
        errorText = errorText ?: "",
        isCreate = isCreate

    )

/**
 * Joins every entry's domainItemList, keeping their order. A null input gives an empty list.
 */
internal fun convertToDomainItemListDisplayItems(relatedDomainItemDisplayItem: List<RelatedDomainItemDisplayItem>?): PersistentList<DomainItemListDisplayItem> =
    relatedDomainItemDisplayItem?.flatMap { display -> display.domainItemList }?.toPersistentList() ?: persistentListOf()
