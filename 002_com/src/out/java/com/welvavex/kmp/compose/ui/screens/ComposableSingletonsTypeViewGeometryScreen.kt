package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.geometry.TypeViewGeometryComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Sample geometry type view; capture and clear events update the geometry value.
 */
private val typeViewGeometryLambda1:
    @Composable
    () -> Unit = {
        var geometry = "Lat: 41.76994107 Long: -88.17169362"
        TypeViewGeometryComposable(
            attributeUiState = AttributeUiState(
                fieldType = FieldType.FieldTypeGeometry,
                fieldName = "geometry",
                attributeAlias = "Geometry",
                isRequired = true,
                geometryValue = geometry,
                allowLocationEntry = true,
                isMultiValue = true,
                isVisible = true,
                message = ""
            ),
            clickListener = {
                when (it) {
                    is AttributeEditorUiEvent.CaptureGpsEvent -> {
                        // Capture swaps in a second fixed coordinate string. AttributeUiState read
                        // the first string when it was built, so this assignment changes only the
                        // local variable.
                        geometry = "Lat: 72.76994107 Long: -98.17169362"
                    }
                    is AttributeEditorUiEvent.ClearGeometryEvent -> {
                        // Clearing stores an empty string rather than null, although geometryValue
                        // also accepts null, as the integer sample shows.
                        geometry = ""
                    }
                    is AttributeEditorUiEvent.DrawGeometryEvent -> {
                    }
                    is AttributeEditorUiEvent.CaptureGpsStreamEvent -> {
                    }
                    is AttributeEditorUiEvent.CaptureGpsPolygonStreamEvent->{}
                    else -> {}
                }
            },
            valueChangedListener = {

            }
        )
    }
