/*
 * Renders the editor for one geometry attribute: a clickable label, the current value as text, a
 * row of capture, map and clear buttons when the view is editable, and an error message. Each
 * recomposition turns the incoming AttributeUiState into a display item, and that item decides the
 * label, the value, which buttons appear and the error text. The buttons change nothing locally;
 * each one sends an AttributeEditorUiEvent carrying the attribute's column name through onUiEvent,
 * launched on a new coroutine on Dispatchers.Default. The only local state is the error highlight
 * flag, which both the background colour and the error text read.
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
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Colours the whole column with errorContainer while the local error flag is true and with
 * backgroundColor otherwise, so the highlight covers the label, the value, the buttons and the
 * error text together.
 */
@Composable
fun TypeViewGeometryComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (event: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    // Rebuilt on every recomposition; every field read below (label, value, flags, column name,
    // error text) comes from this item.
    val uiState = attributeUiState.createTypeViewGeometryDisplayItem()
    // Keyed on showError and read-only state, so a later change to either resets it: an error that
    // a save finds is shown, and the highlight drops once the caller clears the error (the buttons
    // only ask for a geometry, which the caller sets). A read-only view is never highlighted.
    var errorState by remember(uiState.showError, uiState.isReadOnlyView) {
        mutableStateOf(uiState.showError && !uiState.isReadOnlyView)
    }
    // Background comes before padding in the chain, so the 16dp horizontal padding is coloured too
    // and the highlight spans the full width.
    Column(
        Modifier
            .background(color = if (errorState) ModusTheme.colors.errorContainer else backgroundColor)
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val label = uiState.label
        val mandatory = uiState.mandatory
        // Keyed on uiState, so the event carries the column name of the current display item rather
        // than the one from first composition.
        val onLabelClick: () -> Unit = remember(onUiEvent, uiState) {
            {
                // Each click creates a fresh scope that is not tied to the composition, so
                // onUiEvent runs on a background dispatcher and the click handler returns at once.
                CoroutineScope(Dispatchers.Default).launch {
                    onUiEvent.invoke(AttributeEditorUiEvent.DrawGeometryEvent(uiState.attributeColumnName))
                }
            }
        }
        // isEnabled is fixed to true, so tapping the label sends the same DrawGeometryEvent as the
        // Map button, even in a read-only view where no buttons are shown.
        FieldLabel(
            text = label,
            testTag = "geometryLabel",
            isMandatory = mandatory,
            isEnabled = true,
            onClick = onLabelClick
        )
        // An empty value skips the Text entirely, so no blank padded line appears before any
        // geometry is set.
        if (uiState.value.length > 0) {
            ValueTextView(
                value = uiState.value,
                modifier = Modifier
                    .padding(5.dp)
                    .kmpTestTag("geometryValue")
            )
        }
        // A read-only view hides every button, which leaves the label click as the only way to
        // emit an event.
        if (!uiState.isReadOnlyView) {
            // Editing the value clears the error highlight
            val onValueChangedAction: (event: AttributeEditorUiEvent.ValueChangedEvent) -> Unit =
                remember(onValueChanged) {
                    {
                        // The caller's handler runs first, then the highlight is dropped for the
                        // rest of this composition.
                        onValueChanged(it)
                        errorState = false
                    }
                }
            GeometryButtonsView(
                uiState = uiState, onUiEvent = onUiEvent,
                onValueChanged = onValueChangedAction,
            )
        }
        // The message appears whenever showError is set, including in read-only views where
        // errorState starts false; errorState is passed along so FieldErrorText gets the highlight
        // flag as well.
        if (uiState.showError) {
            FieldErrorText(
                errorText = uiState.errorText,
                testTag = "geometryErrorText",
                errorState = errorState
            )
        }
    }
}

/**
 * Lays the buttons out evenly across one row. The three capture buttons each depend on their own
 * display-item flag, while Map and Clear are always present, so the row holds between two and five
 * buttons.
 */
@Composable
private fun GeometryButtonsView(
    uiState: TypeViewGeometryDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (event: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(5.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top
    ) {
        if (uiState.showCaptureGpsButton) {
            val painter = painterResource(SharedRes.images.tmp_icons_capture_position)
            val onClick: () -> Unit = remember(onUiEvent, uiState) {
                {
                    CoroutineScope(Dispatchers.Default).launch {
                        onUiEvent.invoke(AttributeEditorUiEvent.CaptureGpsEvent(uiState.attributeColumnName))
                    }
                }
            }
            ImageTextButton(
                "Capture",
                "Capture GPS",
                onClick,
                painter
            )
        }
        // This button and the polygon stream button both show the label "Stream"; only their
        // content descriptions, and so their accessibility labels, tell them apart.
        if (uiState.showStreamLineButton) {
            val painter = painterResource(SharedRes.images.tmp_icons_capture_gps_stream)
            val onClick: () -> Unit = remember(onUiEvent, uiState) {
                {
                    CoroutineScope(Dispatchers.Default).launch {
                        onUiEvent.invoke(AttributeEditorUiEvent.CaptureGpsStreamEvent(uiState.attributeColumnName))
                    }
                }
            }
            ImageTextButton(
                "Stream",
                "Capture GPS Stream",
                onClick,
                painter
            )
        }
        if (uiState.showStreamPolygonButton) {
            val painter = painterResource(SharedRes.images.tmp_icons_capture_polygon_stream)
            val onClick: () -> Unit = remember(onUiEvent, uiState) {
                {
                    CoroutineScope(Dispatchers.Default).launch {
                        onUiEvent.invoke(AttributeEditorUiEvent.CaptureGpsPolygonStreamEvent(uiState.attributeColumnName))
                    }
                }
            }
            ImageTextButton(
                "Stream",
                "Capture GPS Polygon Stream",
                onClick,
                painter
            )
        }
        // Unconditional, unlike the capture buttons; it sends the same event as a label click.
        val onMap: () -> Unit = remember(onUiEvent, uiState) {
            {
                CoroutineScope(Dispatchers.Default).launch {
                    onUiEvent.invoke(AttributeEditorUiEvent.DrawGeometryEvent(uiState.attributeColumnName))
                }
            }
        }
        ImageTextButton(
            "Map",
            "Geometry Map",
            onMap,
            painterResource(SharedRes.images.tmp_geometry_map)
        )
        // Clearing only sends ClearGeometryEvent; the shown value changes when the caller supplies
        // a new attribute state.
        val clearPainter = painterResource(SharedRes.images.tmp_geometry_delete)
        val onClear: () -> Unit = remember(onUiEvent, uiState) {
            {
                CoroutineScope(Dispatchers.Default).launch {
                    onUiEvent.invoke(AttributeEditorUiEvent.ClearGeometryEvent(uiState.attributeColumnName))
                }
            }
        }
        ImageTextButton(
            "Clear",
            "Clear Geometry",
            onClear,
            clearPainter
        )
    }
}

/**
 * Shows an icon above a short label inside a TextButton. The content description is set both on
 * the button's semantics and on the Icon.
 */
@Composable
private fun ImageTextButton(
    text: String,
    contentDescription: String,
    onClick: () -> Unit,
    painter: Painter,
) {
    // Remembered per description, so the semantics lambda is the same instance across
    // recompositions and the modifier stays equal until the description changes.
    val descriptionSemantics: SemanticsPropertyReceiver.() -> Unit = remember(contentDescription) {
        {
            this.contentDescription = contentDescription
        }
    }
    TextButton(
        modifier = Modifier.semantics(properties = descriptionSemantics),
        onClick = onClick
    ) {
        // minimumInteractiveComponentSize enlarges the column to at least the Material minimum
        // touch target when its content is smaller.
        Column(
            modifier = Modifier
                .minimumInteractiveComponentSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A 32dp icon with 5dp padding on each side takes up 42dp of height above the label.
            Icon(
                painter = painter,
                contentDescription = contentDescription,
                modifier = Modifier
                    .padding(5.dp)
                    .size(32.dp),
                tint = ModusTheme.colors.onSurface
            )
            Text(
                text = text,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.smallText
            )
        }
    }
}

/**
 * The default 4dp vertical padding applies only when a caller passes no modifier; the single
 * caller here replaces it with 5dp padding on all sides plus a test tag.
 */
@Composable
private fun ValueTextView(
    value: String,
    modifier: Modifier = Modifier.padding(vertical = 4.dp),
) {
    Text(
        text = value,
        modifier = modifier,
        style = ModusTheme.typography.body2,
        color = ModusTheme.colors.onSurface
    )
}
