/*
 * Maps an AttributeUiState onto the single-item or list stock-item display item, copying the
 * label, column name and error text, and deriving the read-only and mandatory flags from editable.
 */
@file:JvmName("TypeViewStockItemListDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.stockitems

import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomMaterials
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import java.util.ArrayList

fun AttributeUiState.createTypeViewStockItemDisplayItem(): TypeViewStockItemDisplayItem {
    // A value that is not a StoreroomMaterials becomes null, and a null errorText gives showError
    // false with empty text; for example, editable=false with mandatory=true gives
    // isReadOnlyView=true and mandatory=false.
    return TypeViewStockItemDisplayItem(
        value = value as? StoreroomMaterials,
        isReadOnlyView = editable.not(),
        label = aliasName,
        showError = errorText != null,
        errorText = errorText ?: "",
        attributeColumnName = columnName,
        mandatory = editable && mandatory
    )
}

fun AttributeUiState.createTypeViewStockItemsDisplayItem(): TypeViewStockItemListDisplayItem {
    return TypeViewStockItemListDisplayItem(
        stockItems = value as? ArrayList<StoreroomMaterials>,
        isReadOnlyView = editable.not(),
        label = aliasName,
        showError = errorText != null,
        errorText = errorText ?: "",
        attributeColumnName = columnName,
        mandatory = editable && mandatory
    )
}
