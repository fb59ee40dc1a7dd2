/*
 * Shows the controls row of the feature-collection bottom sheet, with controls chosen by the
 * geometry type being collected. One composable takes every editing callback, the enabled flag and
 * a title. It passes on only the subset that the matching content composable accepts.
 */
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
import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.modus.ModusBadgeType
import com.welvavex.kmp.compose.modus.ModusStatusBadge
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Callbacks are forwarded unchanged. This composable holds no state, so each branch decides for
 * itself how the callbacks are used.
 */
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
    // The selected content is laid out in a full-width row with 16dp padding, aligned to the start
    // and centred vertically.
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Any type not matched above, including POLYGON, falls through to PolygonContent.
        when (collectedGeometryType) {
            // The point branch receives only the add-location callback and its enabled flag. It
            // gets no undo, clear, add-point or title.
            Geometry.Type.POINT -> PointContent(onAddLocation, isAddLocationEnabled)
            Geometry.Type.MULTIPOINT -> MultiPointContent(
                onUndo,
                onClear,
                onAddPoint,
                isAddLocationEnabled
            )

            // Only the polyline and polygon branches receive the title.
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
