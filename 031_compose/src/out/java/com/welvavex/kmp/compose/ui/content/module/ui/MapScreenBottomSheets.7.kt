/*
 * Builds the body of a bottom sheet for collecting a map feature as one column: divider, location
 * status strip, title, the geometry-editing controls, and an add location button at the end. It
 * keeps no state of its own. Every action goes to a callback from the caller, and the caller's
 * flags decide which buttons are enabled. Undo, clear and add location call their callbacks
 * straight from the click. Add point is the only action that runs through a coroutine, started in
 * a scope remembered here.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.LocationStatus
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

// Content of the collect-feature bottom sheet: the location status and the
// feature title, the undo, clear and add point actions for geometries other
// than points, and the add location action.
@Composable
fun CollectFeatureContent(
    onUndo: () -> Unit,
    onClear: () -> Unit,
    onAddPoint: (pointId: String) -> Unit,
    isAddLocationEnabled: Boolean,
    isAddPointEnabled: Boolean,
    onAddLocation: () -> Unit,
    title: String,
    collectedGeometryType: Geometry.Type,
) {
    // The scope is remembered across recompositions and cancelled when this composable leaves
    // composition, so work started by an add point click does not outlive the sheet.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier.background(ModusTheme.colors.surface).kmpTestTag("CollectFeatureBottomSheetContentContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The divider gets its colour from a background modifier set to the theme outline colour,
        // not from a colour argument.
        HorizontalDivider(
            modifier = Modifier.background(ModusTheme.colors.outline),
        )
        // The status strip fills the width with the primary container colour, which sets it apart
        // from the surface-coloured column.
        LocationStatus(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(ModusTheme.colors.primaryContainer)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
        )

        // The title has 24dp padding on every side.
        ModusText(
            text = title,
            style = ModusTheme.typography.body1,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 24.dp),
            color = ModusTheme.colors.onSurface,
        )
        // For a Point geometry, undo, clear and add point are not composed at all, leaving only
        // the title and add location. Any other Geometry.Type, such as Polyline or Polygon, shows
        // them.
        if (collectedGeometryType != Geometry.Type.Point) {
            // Undo and clear sit centred in one row with a 24dp spacer between them.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = 12.dp,
                            vertical = 6.dp,
                        ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // Undo and clear pass no enabled value, so no caller flag can disable them; they
                // stay tappable whenever the row is shown.
                ModusButton(
                    text = text(SharedRes.strings.undo),
                    modifier = Modifier.kmpTestTag("Undo-Button"),
                    icon = SharedRes.images.ic_image_markup_undo,
                    buttonSize = ButtonSize.X_SMALL,
                    buttonType = ButtonType.PILL,
                    style = ButtonStyle.OUTLINE_PRIMARY,
                ) {
                    onUndo()
                }
                Spacer(modifier = Modifier.size(24.dp))

                ModusButton(
                    text = text(SharedRes.strings.clear),
                    modifier = Modifier.kmpTestTag("Clear-Button"),
                    icon = SharedRes.images.delete_outline,
                    buttonSize = ButtonSize.X_SMALL,
                    buttonType = ButtonType.PILL,
                    style = ButtonStyle.OUTLINE_PRIMARY,
                ) {
                    onClear()
                }
            }
            // Add point is enabled only through isAddPointEnabled. It fills the width below the
            // undo and clear row.
            ModusButton(
                text = text(SharedRes.strings.add_point),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(ModusTheme.colors.surface)
                        .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp)
                        .kmpTestTag("GISFeatureItemScreen-EditButton"),
                icon = null,
                style = ButtonStyle.OUTLINE_SECONDARY,
                enabled = isAddPointEnabled,
            ) {
                // Each click starts its own coroutine in the remembered scope, so the click
                // handler returns at once.
                scope.launch {
                    // The caller's callback goes to addPointCoroutine, which decides when to call
                    // onAddPoint and with which pointId.
                    addPointCoroutine(onAddPoint)
                }
            }
        }

        // Add location is outside the geometry check, so it shows for every geometry type as the
        // last item in the column.
        ModusButton(
            text = text(SharedRes.strings.add_location),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(ModusTheme.colors.surface)
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 16.dp)
                    .kmpTestTag("GISFeatureItemScreen-EditButton"),
            icon = null,
            style = ButtonStyle.PRIMARY,
            enabled = isAddLocationEnabled,
        ) {
            onAddLocation()
        }
    }
}
