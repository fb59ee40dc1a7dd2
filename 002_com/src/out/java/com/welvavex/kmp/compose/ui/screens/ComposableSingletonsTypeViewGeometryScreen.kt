/*
 * Holds a private composable lambda that renders TypeViewGeometryComposable with a coordinate
 * string kept in remembered state. On each recomposition that string is passed into a fresh
 * AttributeUiState as geometryValue. The clickListener dispatches on the AttributeEditorUiEvent
 * subtype, and only two branches write the state. Draw, GPS stream, polygon stream and any other
 * events fall into empty branches. Because valueChangedListener ignores its input, editing never
 * changes the shown value.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
        var geometry by remember { mutableStateOf("Lat: 41.76994107 Long: -88.17169362") }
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
                        // Capture swaps in a second fixed coordinate string. The value is held in
                        // remembered state, so this assignment rebuilds AttributeUiState with the
                        // new string.
                        geometry = "Lat: 72.76994107 Long: -98.17169362"
                    }
                    is AttributeEditorUiEvent.ClearGeometryEvent -> {
                        // Clearing assigns an empty string rather than null, so geometryValue
                        // stays non-null; a later capture event puts the second fixed string back.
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
