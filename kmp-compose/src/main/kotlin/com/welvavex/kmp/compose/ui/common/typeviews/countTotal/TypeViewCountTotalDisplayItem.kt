/*
 * Holds what the UI needs to draw a count-and-total attribute field: labels for the two
 * sub-fields, the current value, validation and colour settings, and the shared fields from
 * BaseTypeDisplayItem. Every property has a default, so an empty item can be built with no
 * arguments.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.countTotal

import com.welvavex.data.repository.attributedefinition.attributeType.CountTotalValueModel
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

data class TypeViewCountTotalDisplayItem(
    val countLabel: String = "",
    val totalLabel: String = "",
    val value: CountTotalValueModel? = null,
    val mandatory: Boolean = false,
    val contentLength: Int = 50,
    val categoryColor: String? = null,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val instructions: String? = null,
    override val showFillButton: Boolean = true,
    override val showError: Boolean = false,
    override val showLabelInCard: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = true,
    override val attachmentCount: Int = 0,
    override val attributeColumnName: String = "",
    /** The configured value type; "integer" makes the field a single count that is also the total. */
    val valueType: String? = null
) : BaseTypeDisplayItem() {
    /**
     * The match ignores case, so "Integer" also counts, and a null valueType returns false.
     */
    fun isInteger(): Boolean = valueType.equals("integer", ignoreCase = true)
}
