/*
 * Renders one attribute-editor field for position metadata. It first builds a display item from
 * the attribute state and the metric-unit setting, then shows a label, geometry action buttons, a
 * value line, label/value summary rows, a Details button that opens a dialog, and an error line.
 * Two remembered flags drive the view: errorState sets the background colour and is passed to the
 * error text, and showPositionMetaDataDetailsDialog toggles the dialog. Each button click hands
 * the event callback and display item to a handler launched in a new coroutine on
 * Dispatchers.Default, while value edits go to the caller's onValueChanged and reset errorState.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.isUseMetricValue
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Top-level field composable. uiState is rebuilt from attributeUiState on every recomposition,
 * while the error and dialog flags survive recompositions through remember.
 */
@Composable
fun TypeViewPositionMetaDataComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit,
    onValueChanged: (uiEvent: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    // Read from a composition local, so a change in the unit setting recomposes this field and
    // rebuilds the display item with the new flag.
    val isUseMetric = isUseMetricValue.current
    val uiState = createTypeViewPositionMetaDataDisplayItem(attributeUiState, isUseMetric)

    // Local copy of the error state that an edit can clear at once. It starts false, so the first
    // frame is drawn without error colouring until the effect below has run.
    var errorState by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current

    // Keyed only on showError and isReadOnlyView. For example, with showError true and an editable
    // view, errorState becomes true; an edit sets it false, and it stays false while showError
    // remains true, because neither key has changed and the effect does not rerun.
    LaunchedEffect(uiState.showError, uiState.isReadOnlyView) {
        errorState = uiState.showError && !uiState.isReadOnlyView
    }

    // Set true by the Details button and set false by both OK and dismiss in the dialog.
    var showPositionMetaDataDetailsDialog by remember { mutableStateOf(false) }
    Column(
        modifier =
            Modifier
                .background(
                    color = if (errorState) {
                        ModusTheme.colors.errorContainer
                    } else {
                        backgroundColor
                    },
                ).fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // The summary-only mode hides the label and the action buttons, but the value line,
        // summary rows, Details button and error text below still render.
        if (!uiState.showOnlySummaryView) {
            // The label click returns at once: labelClick runs in a fresh coroutine on
            // Dispatchers.Default, outside the composition.
            FieldLabel(
                uiState.label,
                "positionMetaDataLabel",
                uiState.mandatory,
                true,
                onClick = { CoroutineScope(Dispatchers.Default).launch{labelClick(onUiEvent, uiState)} },
            )
            // Geometry buttons exist only in editable views. The read-only flag therefore both
            // hides them and suppresses error colouring.
            if (!uiState.isReadOnlyView) {
                // The wrapped onValueChanged forwards the event first and then clears errorState,
                // so the error background goes away as soon as a value is edited.
                GeometryButtonsView(
                    uiState,
                    focusManager,
                    onUiEvent,
                    onValueChanged = { uiEvent ->
                        onValueChanged(uiEvent)
                        errorState = false
                    },
                )
            }
        }
        // An empty display text skips the row entirely, so no blank, touch-sized line is left
        // behind.
        if (uiState.valueDisplayText.isNotEmpty()) {
            Row(
                modifier =
                    Modifier
                        .padding(start = 10.dp)
                        .minimumInteractiveComponentSize(),
                horizontalArrangement = Arrangement.spacedBy(25.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = uiState.valueDisplayText ,
                    modifier =
                        Modifier
                            .weight(0.8f),
                    style = ModusTheme.typography.body1,
                    color = ModusTheme.colors.onSurface,
                )
            }
        }

        // Each summary entry is a map read by the keys "label" and "display_value". A missing key
        // shows as an empty string rather than skipping the row.
        uiState.summaryListData.forEach {
            val label = it["label"]
            val value = it["display_value"]

            Row(
                modifier =
                    Modifier
                        .padding(start = 10.dp)
                        .minimumInteractiveComponentSize(),
                horizontalArrangement = Arrangement.spacedBy(25.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Weights 0.8 and 2 split the width left after the 25dp gap. The label gets
                // 0.8/2.8, about 29%, and the value gets about 71%. SummaryDetailsListItem uses
                // the same split.
                Text(
                    text = label ?: "",
                    modifier =
                        Modifier
                            .weight(0.8f),
                    style = ModusTheme.typography.body1,
                    color = ModusTheme.colors.onSurface,
                )
                Text(
                    text = value ?: "",
                    modifier =
                        Modifier
                            .weight(2f),
                    style = ModusTheme.typography.body1,
                    color = ModusTheme.colors.onSurface,
                )
            }
        }

        // The Details button is always shown, even when both summary lists are empty. In that case
        // the dialog simply opens with no rows.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(
                onClick = { showPositionMetaDataDetailsDialog = true },
                modifier =
                    Modifier
                        .padding(end = 20.dp)
                        .semantics { contentDescription = "Position Meta Data - Details" },
            ) {
                Text(
                    "Details",
                    style = ModusTheme.typography.body1,
                    color = ModusTheme.colors.onSurface,
                )
            }
        }
        // The dialog receives an empty message, the summary maps as infoListItems, and a custom
        // LazyColumn built from summaryDetailsListData. That means two separate lists feed one
        // dialog.
        if(showPositionMetaDataDetailsDialog){

            val title = uiState.label
            val message: String = ""
            val positionDetailsData = uiState.summaryListData
            val properties = GenericDialogProperties(title, message, "")

            GenericDialog(
                infoListItems =  positionDetailsData,
                properties = properties,
                onOkClick = { showPositionMetaDataDetailsDialog = false },
                onDismiss = { showPositionMetaDataDetailsDialog = false },
                customContent = {
                    LazyColumn {
                        // Each details entry is a pair: first is rendered as the label and second
                        // as the value.
                        items(uiState.summaryDetailsListData) { summaryDetailsItem ->
                            SummaryDetailsListItem(
                                summaryDetailsItem.first,
                                summaryDetailsItem.second
                            )
                        }
                    }
                }
            )
        }


        // Shown whenever showError is true, read-only views included. In those views errorState is
        // false, so the text receives false as its third argument.
        if (uiState.showError) {
            FieldErrorText(
                uiState.errorText,
                "positionMetaDataErrorText",
                errorState,
            )
        }
    }
}

/**
 * One label/value row with the same spacing, padding and 0.8 : 2 weight split as the summary rows.
 * A null label or value is drawn as an empty string.
 */
@Composable
internal fun SummaryDetailsListItem(label: String?, value: String?) {
    Row(
        modifier =
            Modifier
                .padding(start = 10.dp)
                .minimumInteractiveComponentSize(),
        horizontalArrangement = Arrangement.spacedBy(25.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label ?: "",
            modifier =
                Modifier
                    .weight(0.8f),
            style = ModusTheme.typography.body1,
            color = ModusTheme.colors.onSurface,
        )
        Text(
            text = value ?: "",
            modifier =
                Modifier
                    .weight(2f),
            style = ModusTheme.typography.body1,
            color = ModusTheme.colors.onSurface,
        )
    }
}

/**
 * Row of action buttons spread with SpaceAround. Capture and the two Stream buttons depend on
 * flags in the display item, while Map and Clear are always present. Every click clears focus
 * before launching its handler on Dispatchers.Default.
 */
@Composable
private fun GeometryButtonsView(
    uiState: TypeViewPositionMetaDataDisplayItem,
    focusManager: FocusManager,
    onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit,
    onValueChanged: (uiEvent: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(5.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top,
    ) {
        if (uiState.showCaptureGpsButton) {
            // Capture stays visible but is disabled unless the geometry type is null or Point. For
            // example, a Polygon type greys it out through ImageTextButton.
            ImageTextButton(
                text = text(SharedRes.strings.capture),
                painter = painterResource(SharedRes.images.tmp_icons_capture_position),
                contentDescription = "Capture GPS",
                onClick = { focusManager.clearFocus()
                    CoroutineScope(Dispatchers.Default).launch{captureGpsClick(onUiEvent, uiState)} },
                enabled = uiState.geometryType == null || uiState.geometryType == Geometry.Type.Point,
            )
        }
        if (uiState.showStreamLineButton) {
            // The line and polygon stream buttons share the visible text "Stream" and are told
            // apart only by their icon and content description.
            ImageTextButton(
                text = "Stream",
                painter = painterResource(SharedRes.images.tmp_icons_capture_gps_stream),
                contentDescription = "Capture GPS Stream",
                onClick = { focusManager.clearFocus()
                    CoroutineScope(Dispatchers.Default).launch{streamLineClick(onUiEvent, uiState)} },
            )
        }
        if (uiState.showStreamPolygonButton) {
            ImageTextButton(
                text = "Stream",
                painter = painterResource(SharedRes.images.tmp_icons_capture_polygon_stream),
                contentDescription = "Capture GPS Polygon Stream",
                onClick = { focusManager.clearFocus()
                    CoroutineScope(Dispatchers.Default).launch{streamPolygonClick(onUiEvent, uiState)} },
            )
        }
        ImageTextButton(
            text = "Map",
            painter = painterResource(SharedRes.images.ic_map),
            contentDescription = "Geometry Map",
            onClick = { focusManager.clearFocus()
                CoroutineScope(Dispatchers.Default).launch{geometryMapClick(onUiEvent, uiState)} },
        )
        ImageTextButton(
            text = "Clear",
            painter = painterResource(SharedRes.images.tmp_geometry_delete),
            contentDescription = "Clear Geometry",
            onClick = { focusManager.clearFocus()
                CoroutineScope(Dispatchers.Default).launch{clearGeometryClick(onUiEvent, uiState)} },
        )
    }
}

/**
 * Icon-over-text button. When disabled, both the icon tint and the text use onSurface at alpha
 * 0.38, and TextButton also ignores clicks.
 */
@Composable
private fun ImageTextButton(
    text: String,
    painter: Painter,
    contentDescription: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    val contentColor: Color =
        if (enabled) {
            ModusTheme.colors.onSurface
        } else {
            ModusTheme.colors.onSurface.copy(alpha = 0.38f)
        }
    TextButton(
        onClick = onClick,
        enabled = enabled,
        modifier =
            Modifier.semantics {
                // The description is set on the button's semantics and again on the icon, so the
                // whole button carries the same spoken label.
                this.contentDescription = contentDescription
            },
    ) {
        Column(
            modifier = Modifier.minimumInteractiveComponentSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                painter = painter,
                contentDescription = contentDescription,
                modifier =
                    Modifier
                        .padding(5.dp)
                        .size(32.dp),
                tint = contentColor,
            )
            // Text uses the same contentColor as the icon, so enabled and disabled states always
            // change together.
            Text(
                text,
                style = ModusTheme.typography.smallText,
                color = contentColor,
            )
        }
    }
}
