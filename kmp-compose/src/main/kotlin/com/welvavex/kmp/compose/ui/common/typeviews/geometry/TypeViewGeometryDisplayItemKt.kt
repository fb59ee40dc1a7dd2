/*
 * Builds a geometry display item from an attribute's UI state, deriving the read-only, error and
 * mandatory flags and turning on all three GPS buttons.
 */
@file:JvmName("TypeViewGeometryDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.geometry

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

public fun AttributeUiState.createTypeViewGeometryDisplayItem(): TypeViewGeometryDisplayItem {
    val isReadOnlyView = this.editable.not()
    val label = this.aliasName
    // A null value becomes an empty string.
    val value = this.value?.toString() ?: ""
    val showErrorView = errorText != null
    val errorMessage = errorText ?: ""
    // A mandatory attribute that is not editable gets false here, so read-only fields never show
    // as mandatory.
    val showMandatory = editable && mandatory
    return TypeViewGeometryDisplayItem(
        isReadOnlyView = isReadOnlyView,
        label = label,
        showError = showErrorView,
        errorText = errorMessage,
        value = value,
        mandatory = showMandatory,
        showStreamLineButton = true,
        showStreamPolygonButton = true,
        showCaptureGpsButton = true,
        attributeColumnName = this.columnName
    )
}
