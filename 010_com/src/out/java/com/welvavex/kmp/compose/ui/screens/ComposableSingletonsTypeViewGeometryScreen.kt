/*
 * Renders one geometry attribute editor with sample data so it can be shown on its own. The editor
 * gets a geometry field that is visible, editable, allows GPS capture and drawing, and starts from
 * a local coordinate string. Editor events go to a when block that rewrites that local on clear
 * and GPS-capture events and ignores stream, draw and all other events. Value changes are
 * discarded.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.geometry.TypeViewGeometryComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

internal object ComposableSingletonsTypeViewGeometryScreen {
    /**
     * Held as a property of a singleton object, so every caller reuses this same lambda instance.
     */
    val lambda281074690: @Composable () -> Unit = {
        // Plain local captured by the event handler; changes do not trigger recomposition
        var geometry = "Lat: 41.76994107 Long: -88.17169362"
        TypeViewGeometryComposable(
            attributeUiState = AttributeUiState(
                fieldType = FieldType.FieldTypeGeometry,
                columnName = "geometry",
                label = "Geometry",
                visible = true,
                attributeValue = geometry,
                editable = true,
                canCaptureGps = true,
                canDrawGeometry = true,
                errorMessage = ""
            ),
            onAttributeEditorUiEvent = { event: AttributeEditorUiEvent ->
                when (event) {
                    is AttributeEditorUiEvent.ClearGeometryEvent -> {
                        geometry = ""
                    }

                    is AttributeEditorUiEvent.CaptureGpsEvent -> {
                        // A GPS capture swaps in a second fixed coordinate string instead of
                        // reading a location.
                        geometry = "Lat: 72.76994107 Long: -98.17169362"
                    }

                    is AttributeEditorUiEvent.CaptureGpsPolygonStreamEvent,
                    is AttributeEditorUiEvent.CaptureGpsStreamEvent -> {
                    }

                    is AttributeEditorUiEvent.DrawGeometryEvent -> {
                    }

                    else -> {}
                }
            },
            onValueChanged = { _: AttributeEditorUiEvent.ValueChangedEvent -> }
        )
    }
}
