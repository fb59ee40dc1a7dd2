/*
 * Builds the display item for the related-domain-items type view from an attribute's UI state.
 */
@file:JvmName("TypeViewDomainItemsDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import kotlinx.collections.immutable.toPersistentList

/**
 * A null related list becomes an empty persistent list, and read-only is the inverse of editable.
 * The error shows only when errorText is non-null, with null mapped to an empty string.
 * Attachments are always off.
 */
fun AttributeUiState.createTypeViewDomainItemDisplayItem(): TypeViewDomainItemsDisplayItem =
    TypeViewDomainItemsDisplayItem(
        domainItems = relatedDomainItems ?: emptyList<DomainItemListDisplayItem>().toPersistentList(),
        isReadOnlyView = !editable,
        label = aliasName,
        instructions = instructions,
        showFillButton = showFillButton,
        showError = errorText != null,
        errorText = errorText.orEmpty(),
        canAddAttachments = false,
        attributeColumnName = columnName,
        isCreate = isCreate,
    )
