/*
 * Display state for an attribute that holds a list of stock items, adding the list, a mandatory
 * flag and a content length to what BaseTypeDisplayItem requires.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.stockitems

import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomMaterials
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

import java.util.ArrayList

/**
 * When no list is supplied, stockItems stays null, contentLength is 50 and showLabelInCard is
 * false.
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
    override val showLabelInCard: Boolean = false,
) : BaseTypeDisplayItem()
