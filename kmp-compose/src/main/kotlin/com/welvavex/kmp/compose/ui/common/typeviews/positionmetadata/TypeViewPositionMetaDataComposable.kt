/*
 * Renders one position-metadata attribute field in an attribute editor: a label, geometry action
 * buttons when the field is editable, the current value, a summary list, and a Details button that
 * opens a bottom sheet with a longer list. The main composable turns AttributeUiState into a
 * TypeViewPositionMetaDataDisplayItem using the metric setting, and every branch below reads its
 * flags and lists from that item. Button taps leave the field only as AttributeEditorUiEvent
 * values sent through onUiEvent. The error background is held in local state, which follows
 * showError but stays off in read-only views.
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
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
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.isUseMetricValue
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The opt-in is required because ModalBottomSheet and rememberModalBottomSheetState are
 * experimental Material3 APIs; without it this composable would not compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TypeViewPositionMetaDataComposable(
  attributeUiState: AttributeUiState,
  onUiEvent: (AttributeEditorUiEvent) -> Unit,
  onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
  backgroundColor: Color = ModusTheme.colors.background,
) {
  // isUseMetricValue is a composition local, so changing it recomposes this field and rebuilds the
  // display item with the other unit system.
  val isUseMetric = isUseMetricValue.current
  // The display item is recomputed on every recomposition, not remembered, so it always reflects
  // the latest attributeUiState passed in.
  val uiState = attributeUiState.createTypeViewPositionMetaDataDisplayItem(isUseMetric)

  // Starts false, so the first frame draws the normal background until the effect below runs and
  // sets the real value.
  var errorState by remember { mutableStateOf(false) }
  val focusManager = LocalFocusManager.current

  // Keyed on both flags, so the effect reruns when either one changes. For example, showError true
  // with isReadOnlyView false gives true; switching to read-only gives false, even though
  // showError stays true.
  LaunchedEffect(uiState.showError, uiState.isReadOnlyView) {
    errorState = uiState.showError && !uiState.isReadOnlyView
  }

  // Position Meta Data Details Dialog
  var showPositionMetaDataDetailsDialog by remember { mutableStateOf(false) }
  // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping at a
  // half-expanded state.
  val modalState = rememberModalBottomSheetState( skipPartiallyExpanded = true)
  // This scope lives as long as the composition and runs the suspending show() and hide() calls on
  // the sheet state from click handlers.
  val scope = rememberCoroutineScope()

  // The background switches to errorContainer whenever errorState is true and otherwise uses the
  // caller's color.
  Column(
    modifier = Modifier
      .background(if (errorState) ModusTheme.colors.errorContainer else backgroundColor)
      .fillMaxWidth()
      .padding(horizontal = 16.dp, vertical = 12.dp),
  ) {
    // Summary-only mode hides the label and the buttons but still shows the value, the summary
    // rows, Details and any error text.
    if (!uiState.showOnlySummaryView) {
      // Field Label
      FieldLabel(
        text = uiState.label,
        testTag = "positionMetaDataLabel",
        isMandatory = uiState.mandatory,
        isEnabled = true
      ) {
        // The label opens nothing: no record view handles a label-info event, so none is sent.
      }

      // Geometry Buttons (only in read/write mode)
      if (!uiState.isReadOnlyView) {
        GeometryButtonsView(uiState, focusManager, onUiEvent) {
          onValueChanged(it)
          errorState = false
        }
      }
    }

    // An empty display text skips the row entirely, so no blank line takes up height.
    if (uiState.valueDisplayText.isNotEmpty()) {
      Row(
        modifier = Modifier.padding(start = 10.dp).minimumInteractiveComponentSize(),
        horizontalArrangement = Arrangement.spacedBy(25.dp),
        verticalAlignment = Alignment.Top,
      ) {
        // As the only weighted child in the row, this text takes all the width left after padding.
        Text(
          text = uiState.valueDisplayText,
          modifier = Modifier.weight(0.8f),
          color = ModusTheme.colors.onSurface,
          style = ModusTheme.typography.body1
        )
      }
    }

    // Each entry is a map read through the "label" and "display_value" keys, and a missing key
    // shows as empty text. The label has weight 0.8 and the value weight 2, so the label gets
    // about 0.8/2.8, or roughly 29%, of the width left after the 25dp gap.
    uiState.summaryListData.forEach {
      val label = it["label"]
      val value = it["display_value"]
      Row(
        modifier = Modifier.padding(start = 10.dp).minimumInteractiveComponentSize(),
        horizontalArrangement = Arrangement.spacedBy(25.dp),
        verticalAlignment = Alignment.Top,
      ) {
        Text(
          text = label ?: "",
          modifier = Modifier.weight(0.8f),
          color = ModusTheme.colors.onSurface,
          style = ModusTheme.typography.body1
        )
        Text(
          text = value ?: "",
          modifier = Modifier.weight(2f),
          color = ModusTheme.colors.onSurface,
          style = ModusTheme.typography.body1
        )
      }
    }

    // Details Button
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.End
    ) {
      // The handler starts the show animation and sets the flag together; the flag is what brings
      // the ModalBottomSheet into composition.
      TextButton(
        onClick = {
          scope.launch {
            modalState.show()
          }
          showPositionMetaDataDetailsDialog = true
        },
        modifier = Modifier
          .padding(end = 20.dp)
          .semantics { contentDescription = "Position Meta Data - Details" }
      ) {
        Text(
          text = "Details",
          color = ModusTheme.colors.onSurface.copy(alpha = 0.38f),
          style = ModusTheme.typography.body2.copy(textAlign = TextAlign.Start, fontWeight = FontWeight.Bold)
        )
      }
    }

    // Details Modal Bottom Sheet
    if (showPositionMetaDataDetailsDialog) {
      // Swiping the sheet away or tapping outside it clears the flag, which removes the sheet from
      // composition, so the next Details tap opens it again.
      ModalBottomSheet(
        onDismissRequest = {
          showPositionMetaDataDetailsDialog = false
        },
        sheetState = modalState,
        containerColor = ModusTheme.colors.surface,
        contentColor = ModusTheme.colors.onSurface,
        dragHandle = {
          DragHandleWithTitleAndClose(
            title = uiState.label,
            showClose = true,
            onClose = {
              scope.launch {
                // The close button also resets the flag directly. Dismissing through either path
                // leaves the state ready for the next Details tap.
                modalState.hide()
              }
              showPositionMetaDataDetailsDialog = false
            }
          )
        },
        contentWindowInsets = { modalBottomSheetWindowInsetsHack.current },
      ) {
        // Details List Content
        LazyColumn(
          modifier = Modifier.fillMaxSize(),
          contentPadding = PaddingValues(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 50.dp),
          verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
          // The rows come from summaryDetailsListData, which uses the same key convention as the
          // summary rows. It is a separate list, so the sheet's contents can differ from the
          // inline summary.
          items(uiState.summaryDetailsListData) { item ->
            SummaryDetailsListItem(
              label = item["label"],
              value = item["display_value"]
            )
          }
        }
      }
    }

    // Error Text
    if (uiState.showError) {
      // Shown only while uiState.showError is true. It gets the local errorState for styling,
      // which stays false in read-only views.
      FieldErrorText(errorText = uiState.errorText, testTag = "positionMetaDataErrorText", errorState = errorState)
    }
  }
}

/**
 * Places a bold label above its value. A null label or value becomes an empty string, so a missing
 * map key gives a blank line.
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
    Text(
      text = label ?: "",
      modifier = Modifier.fillMaxWidth(),
      style = ModusTheme.typography.body2.copy(
        textAlign = TextAlign.Start,
        fontWeight = FontWeight.Bold
      )
    )
    Text(
      text = value ?: "",
      modifier = Modifier.fillMaxWidth(),
      style = ModusTheme.typography.body2.copy(textAlign = TextAlign.Start)
    )
  }
}

/**
 * Row of geometry-specific buttons (Capture, Stream, Map, Clear)
 */
@Composable
private fun GeometryButtonsView(
  uiState: TypeViewPositionMetaDataDisplayItem,
  focusManager: FocusManager,
  onUiEvent: (AttributeEditorUiEvent) -> Unit,
  onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
  // The Capture and both Stream buttons appear only when their flags are set, while Map and Clear
  // are always present. Each click clears focus first, then sends its event tagged with
  // attributeColumnName from a new coroutine on Dispatchers.Default, so the handler runs off the
  // main thread.
  Row(
    modifier = Modifier.fillMaxWidth().padding(5.dp),
    horizontalArrangement = Arrangement.SpaceAround,
    verticalAlignment = Alignment.Top,
  ) {
    // Capture GPS button - enabled for Point geometry or null geometry type
    if (uiState.showCaptureGpsButton) {
      // The button is still shown but disabled for any geometry type other than null or Point. For
      // example, a Polyline field gets a greyed Capture button.
      ImageTextButton(
        text = SharedRes.strings.capture.text(),
        painter = painterResource(SharedRes.images.tmp_icons_capture_position),
        contentDescription = "Capture GPS",
        onClick = {
          focusManager.clearFocus()
          CoroutineScope(Dispatchers.Default).launch { onUiEvent(AttributeEditorUiEvent.CaptureGpsEvent(uiState.attributeColumnName)) }
        },
        enabled = uiState.geometryType == null || uiState.geometryType == Geometry.Type.Point
      )
    }

    // Both stream buttons have the label "Stream". Only their icon and content description tell
    // them apart.
    if (uiState.showStreamLineButton) {
      // Capture GPS Stream button
      ImageTextButton(
        text = "Stream",
        painter = painterResource(SharedRes.images.tmp_icons_capture_gps_stream),
        contentDescription = "Capture GPS Stream",
        onClick = {
          focusManager.clearFocus()
          CoroutineScope(Dispatchers.Default).launch { onUiEvent(AttributeEditorUiEvent.CaptureGpsStreamEvent(uiState.attributeColumnName)) }
        }
      )
    }

    // This polygon stream button sends a different event type from the line stream button, keyed
    // by the same column name.
    if (uiState.showStreamPolygonButton) {
      // Capture GPS Polygon Stream button
      ImageTextButton(
        text = "Stream",
        painter = painterResource(SharedRes.images.tmp_icons_capture_polygon_stream),
        contentDescription = "Capture GPS Polygon Stream",
        onClick = {
          focusManager.clearFocus()
          CoroutineScope(Dispatchers.Default).launch { onUiEvent(AttributeEditorUiEvent.CaptureGpsPolygonStreamEvent(uiState.attributeColumnName)) }
        }
      )
    }

    // Map button
    ImageTextButton(
      text = "Map",
      painter = painterResource(SharedRes.images.ic_map),
      contentDescription = "Geometry Map",
      onClick = {
        focusManager.clearFocus()
        CoroutineScope(Dispatchers.Default).launch { onUiEvent(AttributeEditorUiEvent.DrawGeometryEvent(uiState.attributeColumnName)) }
      }
    )

    // Clear button
    ImageTextButton(
      text = "Clear",
      painter = painterResource(SharedRes.images.tmp_geometry_delete),
      contentDescription = "Clear Geometry",
      onClick = {
        focusManager.clearFocus()
        CoroutineScope(Dispatchers.Default).launch { onUiEvent(AttributeEditorUiEvent.ClearGeometryEvent(uiState.attributeColumnName)) }
      }
    )
  }
}

/**
 * Button with icon above text label
 */
@Composable
private fun ImageTextButton(
  text: String,
  painter: Painter,
  contentDescription: String,
  onClick: () -> Unit,
  enabled: Boolean = true,
) {
  // Disabled content uses onSurface at 0.38 alpha. The icon tint and the text are given explicit
  // colors, so they would not dim on their own when the button is disabled.
  val contentColor = if (enabled) {
    ModusTheme.colors.onSurface
  } else {
    ModusTheme.colors.onSurface.copy(alpha = 0.38f)
  }

  // The content description is set on the button's semantics and also on the icon, so assistive
  // tools find it on both nodes.
  TextButton(
    onClick = onClick,
    modifier = Modifier.semantics { this.contentDescription = contentDescription },
    enabled = enabled
  ) {
    Column(
      modifier = Modifier.minimumInteractiveComponentSize(),
      verticalArrangement = Arrangement.Center,
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // With 5dp padding around a 32dp icon, the icon box is 42dp square, above the text label.
      Icon(
        painter = painter,
        contentDescription = contentDescription,
        modifier = Modifier.padding(5.dp).size(32.dp),
        tint = contentColor,
      )
      Text(
        text = text,
        color = contentColor,
        style = ModusTheme.typography.smallText
      )
    }
  }
}
