/*
 * Renders one geometry attribute of an editor form as a label, the current value text, a row of
 * action buttons for editable fields and an error message. TypeViewGeometryComposable turns the
 * attribute state into a display item with createTypeViewGeometryDisplayItem and hands that item
 * to GeometryButtonsView, which builds each button through ImageTextButton. No click edits the
 * geometry here: each becomes an AttributeEditorUiEvent carrying the attribute's column name, sent
 * through onUiEvent from a coroutine in a new CoroutineScope on Dispatchers.Default, so the caller
 * does the capture, drawing or clearing. The error highlight is local remembered state that is
 * rebuilt from the display item.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.geometry

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent.CaptureGpsEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent.CaptureGpsPolygonStreamEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent.CaptureGpsStreamEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent.ClearGeometryEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent.DrawGeometryEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent.ValueChangedEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun TypeViewGeometryComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    // The display item is rebuilt from attributeUiState on every recomposition, so label, value,
    // button flags and error fields always follow the latest state passed in.
    val uiState = createTypeViewGeometryDisplayItem(attributeUiState)
    val defaultColor = backgroundColor

    // Keyed on showError and isReadOnlyView, so a later change to either resets it: an error that a
    // save finds is shown, and the highlight drops once the caller clears the error (the buttons
    // only ask for a geometry, which the caller sets). It is true only for an error on an editable
    // field.
    var errorState by remember(uiState.showError, uiState.isReadOnlyView) { mutableStateOf(uiState.showError && !uiState.isReadOnlyView) }

    // While errorState is true the whole field, including label and buttons, gets the theme's
    // errorContainer background; otherwise it uses the given background colour.
    Column(
        modifier = Modifier
            .background(if (errorState) ModusTheme.colors.errorContainer else defaultColor) // Set background color conditionally
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The label's GPS action sends the same DrawGeometryEvent as the Map button, so both open
        // the drawing flow for this attribute.
        FieldLabel(
            label = uiState.label,
            kMPTestId = "geometryLabel",
            isMandatory = uiState.mandatory,
            isGeometry = true,
            onGPSClick = {
                CoroutineScope(Dispatchers.Default).launch {
                    // The column name is the only data in the event, so the handler must use it to
                    // find which attribute to update.
                    onUiEvent(DrawGeometryEvent(uiState.attributeColumnName))
                }
            }
        )

        // An empty value string, for example before any geometry is set, leaves out the value row
        // entirely.
        if (uiState.value.isNotEmpty()) {
            ValueTextView(uiState.value, kmpTestTag(Modifier.padding(5.dp), "geometryValue"))
        }

        // A read-only view shows no buttons, only the label, the value and any error text.
        if (!uiState.isReadOnlyView) {
            // The wrapper forwards the event and then sets errorState to false, removing the error
            // background while the error text itself still depends on showError.
            GeometryButtonsView(uiState, onUiEvent) {
                onValueChanged(it)
                errorState = false
            }
        }

        // The error text follows showError alone, so it also appears in a read-only view, where
        // errorState is false and the text is passed false.
        if (uiState.showError) {
            FieldErrorText(uiState.errorText, "geometryErrorText", errorState)
        }
    }
}

/**
 * Map and Clear are always shown. The three capture buttons appear only when their flags in the
 * display item are set, so the row holds between two and five buttons spread with SpaceAround.
 */
@Composable
private fun GeometryButtonsView(
    uiState: TypeViewGeometryDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (ValueChangedEvent) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(5.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top,
    ) {
        if (uiState.showCaptureGpsButton) {
            ImageTextButton("Capture", "Capture GPS", {
                CoroutineScope(Dispatchers.Default).launch {
                    onUiEvent(CaptureGpsEvent(uiState.attributeColumnName))
                }
            }, painterResource(SharedRes.images.tmp_icons_capture_position))
        }
        if (uiState.showStreamLineButton) {
            ImageTextButton("Stream", "Capture GPS Stream", {
                CoroutineScope(Dispatchers.Default).launch {
                    onUiEvent(CaptureGpsStreamEvent(uiState.attributeColumnName))
                }
            }, painterResource(SharedRes.images.tmp_icons_capture_gps_stream))
        }

        if (uiState.showStreamPolygonButton) {
            // This button and the line-stream button share the label "Stream" and differ only in
            // their icon and content description.
            ImageTextButton("Stream", "Capture GPS Polygon Stream", {
                CoroutineScope(Dispatchers.Default).launch {
                    onUiEvent(CaptureGpsPolygonStreamEvent(uiState.attributeColumnName))
                }
            }, painterResource(SharedRes.images.tmp_icons_capture_polygon_stream))
        }

        ImageTextButton("Map", "Geometry Map", {
            CoroutineScope(Dispatchers.Default).launch {
                onUiEvent(DrawGeometryEvent(uiState.attributeColumnName))
            }
        }, painterResource(SharedRes.images.tmp_geometry_map))

        ImageTextButton("Clear", "Clear Geometry", {
            CoroutineScope(Dispatchers.Default).launch {
                onUiEvent(ClearGeometryEvent(uiState.attributeColumnName))
            }
        }, painterResource(SharedRes.images.tmp_geometry_delete))
    }
}

/**
 * The content description is set both on the button's semantics and on the icon, and the button's
 * onClick is passed through unchanged.
 */
@Composable
private fun ImageTextButton(
    text: String,
    contentDescription: String,
    onClick: () -> Unit,
    painter: Painter,
) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.semantics { this.contentDescription = contentDescription },
    ) {
        // minimumInteractiveComponentSize keeps the icon and text column at least the minimum
        // touch-target size even when the icon and label are smaller.
        Column(
            Modifier.minimumInteractiveComponentSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                painter = painter,
                contentDescription = contentDescription,
                modifier = Modifier
                    .padding(5.dp)
                    .size(32.dp),
                tint = ModusTheme.colors.onSurface,
            )
            Text(text = text, color = ModusTheme.colors.onSurface, style = ModusTheme.typography.smallText)
        }
    }
}

/**
 * The default padding applies only when no modifier is given; the single call above passes its own
 * 5 dp padding with a test tag.
 */
@Composable
private fun ValueTextView(value: String, modifier: Modifier = Modifier.padding(vertical = 4.dp)) {
    Text(
        text = value,
        modifier = modifier,
        color = ModusTheme.colors.onSurface,
        style = ModusTheme.typography.body2,
    )
}
