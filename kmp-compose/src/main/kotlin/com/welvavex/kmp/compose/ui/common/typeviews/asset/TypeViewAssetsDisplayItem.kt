/*
 * Holds the display state for an attribute field that shows a list of assets, with the assets, a
 * sub-label and value text, flags for which buttons to show, and the fields it overrides from
 * BaseTypeDisplayItem.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

/**
 * Every property has a default, so callers pass only what differs; as a data class, copy can
 * change single fields.
 */
data class TypeViewAssetsDisplayItem(
    val assetList: List<AssetSummaryDisplayItem> = mutableListOf(),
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
    override val attributeColumnName: String = ""
) : BaseTypeDisplayItem()
