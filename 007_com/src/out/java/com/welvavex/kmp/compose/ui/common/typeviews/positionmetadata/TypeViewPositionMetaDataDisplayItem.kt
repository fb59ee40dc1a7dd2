/*
 * Turns an attribute's UI state into a display item for a position metadata field. The value is
 * used only when it is a PositionMetaData: its data entries feed the summary and favorite lists,
 * and its geometry JSON supplies the geometry type. The other fields copy the error text and the
 * editable, mandatory and button flags.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata

import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attributedefinition.attributeType.TypePositionMetaData
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

fun AttributeUiState.createTypeViewPositionMetaDataDisplayItem(
    isUseMetric: Boolean
): TypeViewPositionMetaDataDisplayItem {
    // Elvis binds tighter than the comparison, so a missing value, a value of another type or null
    // data counts as size 0 and gives false.
    val showSummaryViewModelSwitch =
        (this.value as? PositionMetaData)?.data?.size ?: 0 > 0
    // Stays null when there is no geometry string or when parsing yields nothing.
    val geometryType =
        (this.value as? PositionMetaData)?.geometry?.let {
            MapGeometry.parseJsonGeometry(it)?.geometry?.type
        }
    
    return TypeViewPositionMetaDataDisplayItem(
        summaryData =
        if (showSummaryViewModelSwitch) {
            // The summary list is built only when entries exist, but the favorite list below is
            // always built, with the flag set to true.
            TypePositionMetaData.createPositionMetaDataListMap(
                (this.value as? PositionMetaData), false, this.parseValueRegex
            )
        } else {
            emptyList()
        },
        favoriteData =
        TypePositionMetaData.createPositionMetaDataListMap(
            (this.value as? PositionMetaData), true, this.parseValueRegex
        ),
        enableGpsButton = this.showCaptureGpsButton,
        hasravError = this.errorText != null,
        errorMessage = this.errorText ?: "",
        isDrawerVisible = this.editable,
        fieldInfo = this.columnName,
        showsMandatoryAsteriskOnGpsButton = (this.editable && this.mandatory),
        geometryType = geometryType,
        value = this.value,
        isUseMetric = isUseMetric,
        isEmpty = this.isReadOnly,
        aliasName = this.aliasName,
        showClearButton = this.showClearButton
    )
}
