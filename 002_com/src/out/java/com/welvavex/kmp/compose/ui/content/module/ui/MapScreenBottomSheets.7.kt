package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.esrieditorapi.Geometry
import com.welvavex.kmp.compose.modus.ModusBadgeType
import com.welvavex.kmp.compose.modus.ModusStatusBadge
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Bottom sheet for collecting a feature: a header row, then controls chosen by
 * collectedGeometryType.
 */
@Composable
fun CollectFeatureBottomSheetContent(
    scaffoldState: BottomSheetScaffoldState,
    isAddLocationEnabled: Boolean,
    onUndo: () -> Unit,
    onClear: () -> Unit,
    onAddPoint: (String) -> Unit,
    onAddLocation: () -> Unit,
    title: String,
    collectedGeometryType: Geometry.Type,
    isReticleEnabled: Boolean
) {
    // Runs once when this enters composition, not on recomposition. With zero peek height and
    // swiping off, this expand call is the only thing that makes the sheet visible.
    LaunchedEffect(Unit, block = { scaffoldState.bottomSheetState.expand() })
    // No drag handle, no swipe and zero peek height mean the sheet can only be shown or hidden
    // through scaffoldState.
    BottomSheetScaffold(
        sheetContent = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ModusText(
                        text(SharedRes.strings.capture_location),
                        ModusTheme.typography.h5,
                        textAlign = TextAlign.Center,
                        color = ModusTheme.colors.onSurface,
                    )
                    Spacer(modifier = Modifier.size(12.dp))
                    // The GNSS badge appears only while the reticle is disabled.
                    if (!isReticleEnabled) {
                        ModusStatusBadge(
                            text = text(SharedRes.strings.gnss),
                            type = ModusBadgeType.StatusBadgeType.Green
                        )
                    }
                }

                CollectFeatureContent(
                    onUndo = onUndo,
                    onClear = onClear,
                    onAddPoint = onAddPoint,
                    onAddLocation = onAddLocation,
                    title = title,
                    isAddLocationEnabled = isAddLocationEnabled,
                    collectedGeometryType = collectedGeometryType,
                )
            }
        },
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = 0.dp,
        sheetDragHandle = {},
        sheetSwipeEnabled = false,
        content = {}
    )
}


@Composable
private fun CollectFeatureContent(
    onUndo: () -> Unit,
    onClear: () -> Unit,
    onAddPoint: (String) -> Unit,
    isAddLocationEnabled: Boolean,
    onAddLocation: () -> Unit,
    title: String,
    collectedGeometryType: Geometry.Type,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The else branch catches POLYGON and every other type, so any type not listed above gets
        // polygon controls.
        when (collectedGeometryType) {
            // A point gets only the add-location action, with no undo, clear or add-point
            // callbacks.
            Geometry.Type.POINT -> PointContent(onAddLocation, isAddLocationEnabled)
            // Multipoint controls take no title, unlike polyline and polygon.
            Geometry.Type.MULTIPOINT -> MultiPointContent(
                onUndo,
                onClear,
                onAddPoint,
                isAddLocationEnabled
            )

            Geometry.Type.POLYLINE -> PolylineContent(
                onUndo,
                onClear,
                onAddPoint,
                isAddLocationEnabled,
                title
            )

            else -> PolygonContent(onUndo, onClear, onAddPoint, isAddLocationEnabled, title)
        }
    }
}
