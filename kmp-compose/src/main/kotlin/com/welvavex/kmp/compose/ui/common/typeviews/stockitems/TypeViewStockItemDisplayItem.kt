/*
 * Display state for an attribute that holds a single stock item, which also builds the item's
 * two-line display text.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.stockitems

import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomMaterials
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

/**
 * A null value is allowed; it still produces display text.
 */
data class TypeViewStockItemDisplayItem(
    val value: StoreroomMaterials? = null,
    val mandatory: Boolean = false,
    val contentLength: Int = 50,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val attributeColumnName: String = "",
    override val showLabelInCard: Boolean = false
) : BaseTypeDisplayItem() {
    /**
     * Puts materialName on the first line and value on the second, with each null part left empty,
     * so a null item gives text made of a single newline.
     */
    override val valueDisplayText: String
        get() = "${value?.materialName ?: ""}\n${value?.value ?: ""}"
}
