/*
 * Defines the display model for a domain-items attribute, built from AttributeUiState, and
 * flattens its groups into the single item list the composables use.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import kotlinx.collections.immutable.ImmutableList
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList

/**
 * A data class, so structural equality lets the composable use it as a remember key.
 * canAddAttachments is not set by the builder below and stays false.
 */
data class TypeViewDomainItemsDisplayItem(
    val domainItems: ImmutableList<RelatedDomainItemDisplayItem>,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = false,
    override val attributeColumnName: String = "",
    val isCreate: Boolean = false
) : BaseTypeDisplayItem()

/**
 * Null relatedDomainItems become an empty list. showError is true whenever errorText is non-null,
 * so an empty error string still counts as an error and is kept as "".
 */
internal fun AttributeUiState.createTypeViewDomainItemDisplayItem() =
    TypeViewDomainItemsDisplayItem(
        attributeColumnName = columnName,
        domainItems = relatedDomainItems ?: persistentListOf(),
        isReadOnlyView = isReadOnly(),
        label = aliasName,
        instructions = instructions,
        showFillButton = showFillButton,
        showError = errorText != null,
        errorText = errorText ?: "",
        isCreate = isCreate

    )

/**
 * A null input or empty groups both give an empty list; otherwise items keep their group order.
 */
internal fun convertToDomainItemListDisplayItems(relatedDomainItemDisplayItem: List<RelatedDomainItemDisplayItem>?): PersistentList<DomainItemListDisplayItem> =
    relatedDomainItemDisplayItem?.flatMap { display -> display.domainItemList }?.toPersistentList() ?: persistentListOf()
