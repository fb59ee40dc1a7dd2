/*
 * Holds one composable lambda that renders TypeViewGeometryComposable for an editable geometry
 * attribute that starts from a fixed coordinate text. Undo, redo and clear are all enabled, and
 * the error message is empty. The first callback handles editor events by rewriting a local
 * string, and the second ignores value changes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.geometry.TypeViewGeometryComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

object `ComposableSingletons$TypeViewGeometryScreenKt` {

    /**
     * The geometry var is declared inside the lambda body and not remembered, so every run of the
     * lambda starts again from the same fixed text.
     */
    internal val `lambda$-281074690`: @Composable () -> Unit =
        {
            var geometry = "Lat: 41.76994107 Long: -88.17169362"
            TypeViewGeometryComposable(
                AttributeUiState(
                    attributeType = FieldType.FieldTypeGeometry,
                    attributeKey = "geometry",
                    attributeLabel = "Geometry",
                    editEnabled = true,
                    value = geometry,
                    typeViewCanUndo = true,
                    isClearEnabled = true,
                    typeViewCanRedo = true,
                    formattedErrorMessage = "",
                ),
                { event ->
                    when (event) {
                        is AttributeEditorUiEvent.ClearGeometryEvent -> {
                            // Clear sets the local string to empty. The polygon stream, GPS
                            // stream, draw and any other events fall into empty branches.
                            geometry = ""
                        }
                        is AttributeEditorUiEvent.CaptureGpsPolygonStreamEvent -> {
                        }
                        is AttributeEditorUiEvent.CaptureGpsEvent -> {
                            // A single GPS capture replaces the text with a second fixed
                            // coordinate string.
                            geometry = "Lat: 72.76994107 Long: -98.17169362"
                        }
                        is AttributeEditorUiEvent.CaptureGpsStreamEvent -> {
                        }
                        is AttributeEditorUiEvent.DrawGeometryEvent -> {
                        }
                        else -> { }
                    }
                },
                { event ->
                    // on value changed event
                },
            )
        }
}
