/*
 * Holds display state for an asset field: a mutable list of asset summaries, a sub-label, a value
 * and flags for the map, add and overflow buttons, alongside the label, error and attachment
 * properties it overrides from BaseTypeDisplayItem.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

/**
 * Every property has a default, so a bare TypeViewAssetsDisplayItem() is valid; copy() is shallow,
 * so a copy shares the same assetList, and adding to one list changes both items.
 */
data class TypeViewAssetsDisplayItem(
    val assetList: MutableList<AssetSummaryDisplayItem> = mutableListOf(),
    val subLabel: String = "",
    val value: String = "",
    val showViewOnMapButton: Boolean = false,
    val showAddButton: Boolean = false,
    val showOverflowButton: Boolean = false,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = false,
    override val attachmentCount: Int = 0,
    override val attributeColumnName: String = "",
) : BaseTypeDisplayItem()
