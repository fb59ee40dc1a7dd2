package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem

import kotlinx.collections.immutable.ImmutableList

/**
 * Only domainItems must be passed; every other field defaults to empty or off. ImmutableList lets
 * Compose treat this class as stable, so equal instances can skip recomposition.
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
