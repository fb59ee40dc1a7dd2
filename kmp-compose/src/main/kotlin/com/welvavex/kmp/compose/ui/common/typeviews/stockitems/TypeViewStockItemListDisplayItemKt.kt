/*
 * Maps an attribute's UI state onto the single-item and list display items for storeroom
 * materials, using the same rules for mandatory, read-only, label and error fields in both; only
 * the cast of value differs.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.stockitems

import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomMaterials
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import java.util.ArrayList

/**
 * value becomes null unless it is a StoreroomMaterials; mandatory shows only for editable
 * attributes, and showError follows whether errorText is non-null, so an empty error string still
 * shows an error.
 */
fun AttributeUiState.createTypeViewStockItemDisplayItem(): TypeViewStockItemDisplayItem =
    TypeViewStockItemDisplayItem(
        value = (value as? StoreroomMaterials),
        mandatory = editable && mandatory,
        isReadOnlyView = isReadOnly(),
        label = aliasName,
        showError = errorText != null,
        errorText = errorText.orEmpty(),
        attributeColumnName = columnName
    )

/**
 * The cast checks only for ArrayList, not its element type, because generics are erased; a List
 * that is not an ArrayList yields null.
 */
fun AttributeUiState.createTypeViewStockItemsDisplayItem(): TypeViewStockItemListDisplayItem =
    TypeViewStockItemListDisplayItem(
        stockItems = (value as? ArrayList<StoreroomMaterials>),
        mandatory = editable && mandatory,
        isReadOnlyView = isReadOnly(),
        label = aliasName,
        showError = errorText != null,
        errorText = errorText.orEmpty(),
        attributeColumnName = columnName
    )
