/*
 * Renders an attribute-editor field for position metadata. It builds a display item from the
 * attribute state and the metric setting, then shows a label, optional geometry buttons, a summary
 * value, a list of label/value pairs, and a Details button that opens a bottom sheet with the
 * detailed list. Taps on the label and the buttons call event helpers with onUiEvent and the
 * display item, on a background coroutine. Value changes go through onValueChanged. A local
 * errorState drives the error background; it is reset from the display item's flags and cleared on
 * a value change. The Details button and the sheet's cancel handler share one visibility flag, and
 * cancel hides the sheet before it is removed.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.isUseMetricValue
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Entry composable; backgroundColor is used only while errorState is false.
 */
@Composable
fun TypeViewPositionMetaDataComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    // The metric preference comes from a composition local, so when it changes, this recomposes
    // and uiState is rebuilt with the new units.
    val isUseMetric = isUseMetricValue.current

    // Not remembered: it is rebuilt on every recomposition, so it always mirrors the current
    // attributeUiState.
    val uiState = createTypeViewPositionMetaDataDisplayItem(attributeUiState, isUseMetric)

    // Local error flag, kept apart from uiState.showError so a value change can clear the
    // highlight at once, before new state arrives.
    var errorState by remember { mutableStateOf(false) }

    val focusManager = LocalFocusManager.current

    // Re-derived only when showError or isReadOnlyView changes; read-only views never get the
    // error background, e.g. showError=true with isReadOnlyView=true gives false.
    LaunchedEffect(uiState.showError, uiState.isReadOnlyView) {
        errorState = uiState.showError && !uiState.isReadOnlyView
    }

    // Decides whether the bottom sheet is in composition; it is set true together with show() and
    // set false only after hide() completes.
    var showPositionMetaDataDetailsDialog by remember { mutableStateOf(false) }
    // skipPartiallyExpanded makes the sheet open straight to full height, with no half-expanded
    // step.
    val modalState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This scope is tied to the composition and runs the sheet's show and hide animations, so they
    // are cancelled if this composable leaves.
    val scope = rememberCoroutineScope()

    // The whole field turns errorContainer while errorState is true.
    Column(
        modifier = Modifier
            .background(color = if (errorState) ModusTheme.colors.errorContainer else backgroundColor)
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Summary-only mode drops the label and the buttons, but the summary rows and the Details
        // button still show.
        if (uiState.showOnlySummaryView) {
            // Summary-only view: no label and no geometry buttons.
        } else {
            FieldLabel(
                text = uiState.label,
                contentDescription = "positionMetaDataLabel",
                mandatory = uiState.mandatory,
                isAccessoryIcon = true,
                onClickLabel = {
                   CoroutineScope(Dispatchers.Default).launch {
                        // Launched in a new CoroutineScope on Dispatchers.Default, which is not
                        // tied to the composition, so leaving the screen does not cancel it.
                        fieldLabelClickEvent(onUiEvent, uiState)
                    }
                }
            )

            // Geometry buttons appear only in editable mode.
            if (!uiState.isReadOnlyView) {
                // The caller's onValueChanged is wrapped so that any value change from the buttons
                // also clears the local error highlight.
                GeometryButtonsView(
                    uiState = uiState,
                    focusManager = focusManager,
                    onUiEvent = onUiEvent,
                    onValueChanged = {
                        onValueChanged(it)
                        errorState = false
                    }
                )
            }
        }

        // Summary display value
        if (uiState.valueDisplayText.isNotEmpty()) {
            // The one Text carries a weight, so it fills the row width left after the 10dp start
            // padding.
            Row(
                modifier = Modifier.padding(start = 10.dp).minimumInteractiveComponentSize(),
                horizontalArrangement = Arrangement.spacedBy(25.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = uiState.valueDisplayText,
                    modifier = Modifier.weight(.8f),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body1
                )
            }
        }

        // Summary list: label/value pairs.
        uiState.summaryListData.forEach { map ->
            val label = map["label"] as String?
            val value = map["display_value"] as String?

            Row(
                modifier = Modifier.padding(start = 10.dp)
                    .minimumInteractiveComponentSize(),
                horizontalArrangement = Arrangement.spacedBy(25.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each map is read by the keys "label" and "display_value"; a missing key or null
                // becomes an empty string, while a non-String value would make the as String? cast
                // throw.
                Text(
                    text = label ?: "",
                    modifier = Modifier.weight(.8f),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body1
                )
                // Weights 0.8 and 2 split the width left after the 25dp gap: label 0.8/2.8 ≈ 29%
                // and value 2/2.8 ≈ 71%.
                Text(
                    text = value ?: "",
                    modifier = Modifier.weight(2f),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body1
                )
            }
        }

        // "Details" button — opens a bottom sheet listing the detailed summary data.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Starts the show animation and sets the flag in the same tap; setting the flag is
            // what composes the sheet for show() to animate.
            TextButton(
                onClick = {
                    scope.launch {
                        modalState.show()
                    }
                    showPositionMetaDataDetailsDialog = true
                },
                modifier = Modifier
                    .padding(end = 20.dp)
                    .semantics {
                        // This semantics description labels the button for accessibility and UI
                        // lookups, since its visible content comes from another composable.
                        contentDescription = "Position Meta Data - Details"
                    }
            ) {
                positionMetaDataDetailsButtonContent()
            }
        }

        // The sheet exists in composition only while the flag is true.
        if(showPositionMetaDataDetailsDialog){
                // Takes the same modalState that the Details button showed, so both show and hide
                // act on one sheet; the field label is passed in as well.
                ResponsiveBottomSheetDialog(
                    true,
                    modalState,
                    uiState.label,
                    onCancel = {
                        scope.launch {
                            // hide() runs its animation in the composition scope before the flag
                            // changes.
                            modalState.hide()
                        }.invokeOnCompletion {
                            // Clearing the flag in invokeOnCompletion keeps the sheet composed
                            // until hide ends or is cancelled, so it slides out rather than
                            // vanishing.
                            showPositionMetaDataDetailsDialog = false
                        }
                    }
                ) {
                    // Vertical label/value list of the detailed summary data.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 50.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The sheet reads summaryDetailsListData, a list separate from
                        // summaryListData, with the same keys per map.
                        val listItems = uiState.summaryDetailsListData
                        items(listItems) { map ->
                            val label = map["label"] as String?
                            val value = map["display_value"] as String?
                            SummaryDetailsListItem(label, value)
                        }
                    }
                }
        }

        // The text is present whenever showError is true, even in read-only views; isError
        // receives errorState, which is false there or after a value change.
        if (uiState.showError) {
            FieldErrorText(
                text = uiState.errorText,
                contentDescription = uiState.label + "-positionMetaDataErrorText",
                isError = errorState
            )
        }
    }
}

/**
 * Stacks a bold label above its value, 4dp apart; a null in either slot shows as an empty line.
 */
@Composable
private fun SummaryDetailsListItem(
    label: String?,
    value: String?
) {
    Column(
        modifier = Modifier.minimumInteractiveComponentSize(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        ModusText(
            text = label ?: "",
            style = ModusTheme.typography.body2.copy(fontWeight = FontWeight.Bold, textAlign = TextAlign.Start),
            modifier = Modifier.fillMaxWidth(),
            color = ModusTheme.colors.onSurface
        )
        ModusText(
            text = value ?: "",
            style = ModusTheme.typography.body2.copy(textAlign = TextAlign.Start),
            modifier = Modifier.fillMaxWidth(),
            color = ModusTheme.colors.onSurface
        )
    }
}

/**
 * Lays out the geometry actions with equal space around them; every onClick first clears focus,
 * then calls its event helper on Dispatchers.Default.
 */
@Composable
private fun GeometryButtonsView(
    uiState: TypeViewPositionMetaDataDisplayItem,
    focusManager: FocusManager,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(5.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top
    ) {
        // The Capture button is shown by its flag but enabled only for a null or Point geometry
        // type; a Polygon, for example, shows it greyed out and untappable.
        if (uiState.showCaptureGpsButton) {
            ImageTextButton(
                text = text(SharedRes.strings.capture),
                painter = painterResource(SharedRes.images.tmp_icons_capture_position),
                contentDescription = "Capture GPS",
                onClick = {
                    focusManager.clearFocus()
                    CoroutineScope(Dispatchers.Default).launch {
                        captureGpsEvent(onUiEvent, uiState)
                    }
                },
                enabled = uiState.geometryType == null || uiState.geometryType == Geometry.Type.Point
            )
        }
        if (uiState.showStreamLineButton) {
            // The line-stream and polygon-stream buttons both carry the literal caption "Stream"
            // and differ only in icon and content description.
            ImageTextButton(
                text = "Stream",
                painter = painterResource(SharedRes.images.tmp_icons_capture_gps_stream),
                contentDescription = "Capture GPS Stream",
                onClick = {
                    focusManager.clearFocus()
                    CoroutineScope(Dispatchers.Default).launch {
                        captureGpsStreamEvent(onUiEvent, uiState)
                    }
                }
            )
        }
        if (uiState.showStreamPolygonButton) {
            ImageTextButton(
                text = "Stream",
                painter = painterResource(SharedRes.images.tmp_icons_capture_polygon_stream),
                contentDescription = "Capture GPS Polygon Stream",
                onClick = {
                    focusManager.clearFocus()
                    CoroutineScope(Dispatchers.Default).launch {
                        captureGpsPolygonStreamEvent(onUiEvent, uiState)
                    }
                }
            )
        }

        // The Map button has no visibility flag, so it is always shown in editable mode.
        ImageTextButton(
            text = "Map",
            painter = painterResource(SharedRes.images.ic_map),
            contentDescription = "Geometry Map",
            onClick = {
                focusManager.clearFocus()
                CoroutineScope(Dispatchers.Default).launch {
                    geometryMapEvent(onUiEvent, uiState)
                }
            }
        )

        // Clear appears only when the display item sets showClearButton.
        if (uiState.showClearButton) {
            ImageTextButton(
                text = "Clear",
                painter = painterResource(SharedRes.images.tmp_geometry_delete),
                contentDescription = "Clear Geometry",
                onClick = {
                    focusManager.clearFocus()
                    CoroutineScope(Dispatchers.Default).launch {
                        clearGeometryEvent(onUiEvent, uiState)
                    }
                }
            )
        }
    }
}

/**
 * Geometry action button: an icon with a small caption underneath, tappable
 * as a single unit (icon + text both trigger [onClick]). Shared by every
 * button in [GeometryButtonsView].
 *
 * When [enabled] is false the icon and text use the onSurface color at
 * 38% alpha.
 */
@Composable
private fun ImageTextButton(
    text: String,
    painter: Painter,
    contentDescription: String,
    onClick: () -> Unit,
    enabled: Boolean = true
) {
    val contentColor = if (enabled) {
        ModusTheme.colors.onSurface
    } else {
        ModusTheme.colors.onSurface.copy(alpha = 0.38f)
    }

    // enabled goes to TextButton too, so a dimmed button also ignores taps.
    TextButton(
        onClick = onClick,
        modifier = Modifier.semantics {
            this.contentDescription = contentDescription
        },
        enabled = enabled
    ) {
        // minimumInteractiveComponentSize keeps the icon-and-caption stack at least the material
        // minimum touch size.
        Column(
            modifier = Modifier.minimumInteractiveComponentSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon repeats the button's content description.
            Icon(
                painter = painter,
                contentDescription = contentDescription,
                modifier = Modifier
                    .padding(5.dp)
                    .size(32.dp),
                tint = contentColor
            )
            Text(
                text = text,
                color = contentColor,
                style = ModusTheme.typography.smallText
            )
        }
    }
}
