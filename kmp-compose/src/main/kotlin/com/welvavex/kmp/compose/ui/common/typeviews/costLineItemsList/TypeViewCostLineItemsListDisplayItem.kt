/*
 * Describes what a cost line items field needs to render: the DynamicCommitmentValue holding its
 * items, plus the label, instructions, error and read-only flags from BaseTypeDisplayItem.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.runtime.Immutable

import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

@Immutable
data class TypeViewCostLineItemsListDisplayItem(
    val value: DynamicCommitmentValue,
    val mandatory: Boolean = false,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val attributeColumnName:String = "",
) : BaseTypeDisplayItem()
