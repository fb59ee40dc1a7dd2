/*
 * Builds an asset display item from an attribute's UI state, copying its label, instructions,
 * column name and button flags, and deriving the asset list and a count sub-label from its untyped
 * value.
 */
@file:JvmName("TypeViewAssetsDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.asset

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@Suppress("UNCHECKED_CAST")
fun AttributeUiState.createTypeViewAssetsDisplayItem(): TypeViewAssetsDisplayItem {
    // A value that is not a List becomes null, but a List with other element types still passes
    // because generic types are erased at runtime.
    val assetList = value as? List<AssetSummaryDisplayItem>
    // A null value gives an empty list and "0 Assets Added", and three assets give "3 Assets
    // Added"; isReadOnlyView is always false, and value, showError and the attachment fields keep
    // their defaults.
    return TypeViewAssetsDisplayItem(
        assetList = assetList ?: emptyList(),
        isReadOnlyView = false,
        label = this.aliasName,
        subLabel = "${assetList?.size ?: 0} Assets Added",
        instructions = this.instructions,
        showViewOnMapButton = this.showViewOnMapButton,
        showAddButton = this.showAddButton,
        showOverflowButton = this.showOverflowButton,
        attributeColumnName = this.columnName
    )
}
