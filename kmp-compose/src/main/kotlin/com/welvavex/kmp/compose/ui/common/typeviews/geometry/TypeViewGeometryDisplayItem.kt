package com.welvavex.kmp.compose.ui.common.typeviews.geometry

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

/**
 * Every default is false or empty, so a bare instance is editable and shows no GPS buttons, error
 * or mandatory mark; the mapper below turns all three buttons on.
 */
public data class TypeViewGeometryDisplayItem(
    /**If Capture Gps Button is Enabled*/
    val showCaptureGpsButton: Boolean = false,
    /**If Stream Line Gps Button is Enabled*/
    val showStreamLineButton: Boolean = false,
    /**If Stream Polygon Gps Button is Enabled*/
    val showStreamPolygonButton: Boolean = false,
    val value: String = "",
    /**If this value is Mandatory Or not*/
    val mandatory: Boolean = false,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = false,
    override val attributeColumnName: String = ""
) : BaseTypeDisplayItem()
