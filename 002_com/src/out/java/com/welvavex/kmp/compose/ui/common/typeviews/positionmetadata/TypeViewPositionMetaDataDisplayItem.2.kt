package com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata

import com.esrieditorapi.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attributedefinition.attributeType.TypePositionMetaData
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

fun AttributeUiState.createTypeViewPositionMetaDataDisplayItem(
    isUseMetric: Boolean
): TypeViewPositionMetaDataDisplayItem {
    val positionMetaData = value as? PositionMetaData
    // A null value, null data or an empty data list all count as no metadata, so the list map is
    // only built when at least one entry exists.
    val hasPositionMetaData = positionMetaData?.data?.size?.let { it > 0 } ?: false
    // The geometry type stays null when there is no geometry or its JSON does not parse.
    val geometryType: Geometry.Type? = (value as? PositionMetaData)?.geometry?.let { geo ->
        MapGeometry.parseJsonGeometry(geo)?.geometry?.type
    }
    return TypeViewPositionMetaDataDisplayItem(
        false,
        if (hasPositionMetaData) TypePositionMetaData.createPositionMetaDataListMap(
            value as? PositionMetaData,
            false,
            parseValueRegex
        ) else listOf(),
        value = value,
        label = aliasName,
        editable = !editable,
        isUseMetric = isUseMetric,
        isRequired = (editable && mandatory),
        errorMessage = errorText ?: "",
        hasError = errorText != null,
        geometryType = geometryType,
        isHideIfNull = true,
        isHideIfNullColumnName = columnName
    )
}
