package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import kotlinx.collections.immutable.ImmutableList

/**
 * Domain Item Type View Display Item
 * AttributeUiState.RelatedDomainItems
 */
data class TypeViewDomainItemsDisplayItem(
    val domainItems: ImmutableList<DomainItemListDisplayItem>,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = false,
    override val attributeColumnName: String = "",
    val isCreate: Boolean = false,
) : BaseTypeDisplayItem()
