/*
 * Renders the position metadata type view from a fixed attribute state that is marked required,
 * visible, enabled and editable, and supplies callbacks that do nothing with the events they
 * receive.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata.TypeViewPositionMetaDataComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Each call to this composable lambda builds a new AttributeUiState. Every branch of the when
 * below is empty, else included, and onEventUpdate is also empty, so no event from the view
 * changes what is passed in.
 */
private val typeViewPositionMetaDataLambda: @Composable () -> Unit = {
    TypeViewPositionMetaDataComposable(
        fieldUiState = AttributeUiState(
            type = FieldType.FieldTypePositionMetaData,
            id = "geometry",
            name = "Geometry",
            required = true,
            value = "",
            isVisible = true,
            isEnabled = true,
            isEditable = true,
            displayValue = "",
        ),
        onGeometryEvent = { event: AttributeEditorUiEvent ->
            // Geometry events are ignored in this sample content
            when (event) {
                is AttributeEditorUiEvent.ClearGeometryEvent -> {}
                is AttributeEditorUiEvent.CaptureGpsEvent -> {}
                is AttributeEditorUiEvent.CaptureGpsPolygonStreamEvent -> {}
                is AttributeEditorUiEvent.CaptureGpsStreamEvent -> {}
                is AttributeEditorUiEvent.DrawGeometryEvent -> {}
                else -> {}
            }
        },
        onEventUpdate = {}
    )
}
