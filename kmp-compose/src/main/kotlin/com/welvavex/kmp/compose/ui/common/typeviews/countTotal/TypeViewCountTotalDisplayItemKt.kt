/*
 * Builds a count-total display item from an attribute's UI state, taking titles, label visibility
 * and value type from the optional config, and setting the read-only, mandatory and error flags
 * from editable and errorText.
 */
@file:JvmName("TypeViewCountTotalDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.countTotal

import com.welvavex.data.repository.attributedefinition.attributeType.CountTotalValueModel
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

fun AttributeUiState.createTypeCountTotalDisplayItem(): TypeViewCountTotalDisplayItem {
    // Any other value type, or null, becomes null.
    val valueModel = value as? CountTotalValueModel

    // Fallback titles when the config has none
    val countTitle = config?.countTitle ?: "Count"
    val totalTitle = config?.totalTitle ?: "Total"

    // A non-editable field is never mandatory, a non-null errorText sets showError even when it is
    // empty, and showLabelInCard falls back to true.
    return TypeViewCountTotalDisplayItem(
        countLabel = countTitle,
        totalLabel = totalTitle,
        value = valueModel,
        mandatory = editable && mandatory,
        contentLength = 50,
        categoryColor = categoryColor,
        isReadOnlyView = !editable,
        label = aliasName,
        instructions = instructions,
        showFillButton = showFillButton,
        showError = errorText != null,
        showLabelInCard = config?.showLabelInCard ?: true,
        errorText = errorText ?: "",
        canAddAttachments = canAddAttachments,
        attachmentCount = fieldAttachmentCount,
        attributeColumnName = columnName,
        valueType = config?.type
    )
}
