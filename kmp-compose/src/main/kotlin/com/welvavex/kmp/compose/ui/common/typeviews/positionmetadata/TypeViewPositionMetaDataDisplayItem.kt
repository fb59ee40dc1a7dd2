/*
 * Builds the display state for a position-metadata attribute: an immutable data class holding
 * summary rows, button flags and the raw value, and an extension on AttributeUiState that fills
 * it. The extension parses the stored geometry once to set geometryType and builds a short and a
 * detailed row list. valueDisplayText parses the geometry again on every read.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata

import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.getGeometryDisplayText
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.data.repository.attributedefinition.attributeType.TypePositionMetaData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

data class TypeViewPositionMetaDataDisplayItem(
    val showOnlySummaryView: Boolean = false,
    val summaryListData: List<Map<String, String>> = emptyList(),
    val summaryDetailsListData: List<Map<String, String>> = emptyList(),
    val showCaptureGpsButton: Boolean = false,
    val showStreamLineButton: Boolean = false,
    val showStreamPolygonButton: Boolean = false,
    val geometryType: Geometry.Type? = null,
    val value: Any? = null, // PositionMetaData?
    val mandatory: Boolean = false,
    val useMetric: Boolean = false,

    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = false,
    override val attributeColumnName: String = ""
) : BaseTypeDisplayItem() {
    /**
     * Gives text only for line, polyline or polygon geometry; a point geometry, for example,
     * yields "".
     */
    override val valueDisplayText: String
        get() {
            // A value that is not PositionMetaData, a missing geometry, or JSON that fails to
            // parse all end in false through the elvis fallback.
            val geometryTypeValid = value?.let { it as? PositionMetaData }?.geometry?.let {
                MapGeometry.parseJsonGeometry(it)?.geometry?.type
            }?.let {
                it == Geometry.Type.Line || it == Geometry.Type.Polygon || it == Geometry.Type.Polyline
            } ?: false
            return if (geometryTypeValid) {
                (value as? PositionMetaData)?.getGeometryDisplayText(useMetric) ?: ""
            } else ""
        }
}

fun AttributeUiState.createTypeViewPositionMetaDataDisplayItem(
    isUseMetric: Boolean
): TypeViewPositionMetaDataDisplayItem {
    val positionMetaData = value as? PositionMetaData
    // True only when data exists and has at least one entry; otherwise both row lists stay empty
    // and createPositionMetaDataListMap is never called.
    val hasPositionMetaData = positionMetaData?.data?.size?.let { it > 0 } ?: false
    val geometryType: Geometry.Type? = (value as? PositionMetaData)?.geometry?.let { geo ->
        MapGeometry.parseJsonGeometry(geo)?.geometry?.type
    }
    // The first two arguments are positional: showOnlySummaryView and summaryListData. The summary
    // call passes false without the metric flag, while the details call passes true and
    // isUseMetric. mandatory holds only for editable items, and showError follows whether
    // errorText is non-null, so an empty error string still shows an error.
    return TypeViewPositionMetaDataDisplayItem(
        false,
        if (hasPositionMetaData) TypePositionMetaData.createPositionMetaDataListMap(
            value as? PositionMetaData,
            false,
            parseValueRegex
        ) else listOf(),
        summaryDetailsListData = if (hasPositionMetaData) TypePositionMetaData.createPositionMetaDataListMap(
            positionMetaData, true, parseValueRegex, isUseMetric
        ) else listOf(),
        showCaptureGpsButton = showCaptureGpsButton,
        showStreamLineButton = showStreamLineButton,
        showStreamPolygonButton = showStreamPolygonButton,
        value = value,
        label = aliasName,
        isReadOnlyView = !editable,
        useMetric = isUseMetric,
        mandatory = (editable && mandatory),
        errorText = errorText ?: "",
        showError = errorText != null,
        geometryType = geometryType,
        attributeColumnName = columnName
    )
}
