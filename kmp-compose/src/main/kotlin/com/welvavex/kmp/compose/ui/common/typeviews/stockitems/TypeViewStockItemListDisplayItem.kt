/*
 * Immutable display state for an attribute whose value is a list of StoreroomMaterials; as a data
 * class it is compared by value and changed only through copy.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.stockitems

import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomMaterials
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

import java.util.ArrayList

/**
 * stockItems stays null when the attribute value is not an ArrayList, and every other field has a
 * default so callers set only what applies.
 */
data class TypeViewStockItemListDisplayItem(
    val stockItems: ArrayList<StoreroomMaterials>? = null,
    val mandatory: Boolean = false,
    val contentLength: Int = 50,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val attributeColumnName: String = "",
    override val showLabelInCard: Boolean = false
) : BaseTypeDisplayItem()
