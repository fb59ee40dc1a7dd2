package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.getValue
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
import androidx.compose.foundation.background
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.rememberCoroutineScope
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.common.LocationStatus
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.ui.common.compass.CompassDetailsView
import com.welvavex.kmp.compose.ui.common.compass.CompassView
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info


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
                            statusBadgeType = ModusBadgeType.StatusBadgeType.Green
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

/**
 * Bottom sheet content shown while collecting a feature: location status, title,
 * undo/clear/add point actions for non-point geometries and the add location action.
 */
@Composable
fun CollectFeatureContent(
    onUndo: () -> Unit,
    onClear: () -> Unit,
    onAddPoint: (String) -> Unit,
    isAddLocationEnabled: Boolean,
    onAddLocation: () -> Unit,
    title: String,
    collectedGeometryType: Geometry.Type
) {
    // The scope is tied to this composable's lifetime, so any work it launches is cancelled when
    // the sheet leaves composition.
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .background(color = ModusTheme.colors.surface)
            .kmpTestTag("CollectFeatureBottomSheetContentContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider(
            modifier = Modifier.background(color = ModusTheme.colors.outline),
        )

        // The status bar spans the full sheet width on the primary-container colour, above the
        // title.
        LocationStatus(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = ModusTheme.colors.primaryContainer)
                .padding(horizontal = 16.dp, vertical = 8.dp)
        )

        ModusText(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 24.dp),
            text = title,
            style = ModusTheme.typography.body1,
            color = ModusTheme.colors.onSurface,
        )
        // A Point geometry gets no undo, clear or add-point controls; only the add-location button
        // below is shown for it. All other geometry types get the full set.
        if (collectedGeometryType != Geometry.Type.Point) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                ModusButton(
                    modifier = Modifier.kmpTestTag("Undo-Button"),
                    text = text(
                        SharedRes.strings.undo
                    ),
                    leadingIcon = SharedRes.images.ic_image_markup_undo,
                    size = ButtonSize.X_SMALL,
                    type = ButtonType.PILL,
                    style = ButtonStyle.OUTLINE_PRIMARY,
                    onClick = onUndo,
                )

                // The spacer keeps a fixed 24dp gap between the two centred pill buttons.
                Spacer(modifier = Modifier.Companion.size(24.dp))

                ModusButton(
                    modifier = Modifier.kmpTestTag("Clear-Button"),
                    text = text(
                        SharedRes.strings.clear
                    ),
                    leadingIcon = SharedRes.images.delete_outline,
                    size = ButtonSize.X_SMALL,
                    type = ButtonType.PILL,
                    style = ButtonStyle.OUTLINE_PRIMARY,
                    onClick = onClear,
                )
            }

            // This sits on its own full-width line below the undo/clear row, and its bottom
            // padding matches the add-location button.
            ModusButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = ModusTheme.colors.surface)
                    .padding(start = 16.dp, end = 16.dp, bottom = 6.dp)
                    .kmpTestTag("GISFeatureItemScreen-EditButton"),
                text = text(
                    SharedRes.strings.add_point
                ),
                leadingIcon = null,
                style = ButtonStyle.OUTLINE_SECONDARY,
                onClick = {
                    coroutineScope.launch {
                        // The handler runs inside a coroutine on the composition's scope, so it
                        // executes after the click returns. If this content leaves composition
                        // before the coroutine starts, the scope is cancelled and onAddPoint is
                        // not called.
                        onAddPoint("Click")
                    }
                },
            )
        }

        // This button is always shown, whatever the geometry type. Its clickability depends only
        // on isAddLocationEnabled.
        ModusButton(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = ModusTheme.colors.surface)
                .padding(start = 16.dp, end = 16.dp, bottom = 6.dp)
                .kmpTestTag("GISFeatureItemScreen-EditButton"),
            text = text(
                SharedRes.strings.add_location
            ),
            leadingIcon = null,
            isEnabled = isAddLocationEnabled,
            style = ButtonStyle.PRIMARY,
            onClick = onAddLocation,
        )
    }
}

// Advanced location bottom sheet: collects compass data from the map state and lays out
// a drag handle followed by a compass row when that data is present.
@Composable
fun AdvancedLocationBottomSheet(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit
) {
    // This runs on every recomposition, not only the first call.
    info("AdvancedLocationBottomSheet called -- ${mapViewModel.bottomSheetContent.value}")

    // No initial value is given, so compassInfoFlow must be a StateFlow, and its current value
    // shows on the first frame. A null value means no compass data yet.
    val compassInfo by mapViewModel.uiState.value.compassInfoFlow.collectAsState()

    // The scaffold's own drag handle and body are left empty. The column below draws its own
    // handle with a title and close button.
    BottomSheetScaffold(
        sheetContent = {
            Column(
                modifier = Modifier
                    .heightIn(min = 0.dp, max = peekHeight)
                    .background(ModusTheme.colors.surfaceContainerLowest),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.locate),
                    showClose = true,
                    onClose = onHideBottomSheet,
                )
                // When compassInfo is null, only the handle row is drawn, so the sheet stays
                // short.
                compassInfo?.let { compassInfo ->
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Both children take weight 1f, so they split the width left after the
                        // 16dp gap equally.
                        CompassView(
                            Modifier.weight(1f),
                            compassInfo.trueNorthFromVertical.toFloat(),
                            compassInfo.bearingDegressFromVertical.toFloat()
                        )
                        CompassDetailsView(modifier = Modifier.weight(1f), compassInfo)
                    }
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = peekHeight,
        sheetDragHandle = {},
        content = {}
    )
}
