/*
 * Shows the controls for collecting a feature as a bottom sheet and passes every button press
 * straight to a caller callback, so the caller owns all collected geometry. When the composable
 * enters composition, it expands the sheet once. After each layout it reports the sheet's measured
 * height, so the caller can react to the space the sheet covers. The sheet has no peek height, no
 * drag handle and swiping is off, so only code changes its state.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.screenWidthDp

// Bottom sheet for collecting a feature: title, undo and clear, add point (not for point
// geometries) and add location. It expands the sheet on first composition, keeps its height and
// limits its width to the screen width.
@Composable
fun CollectFeatureBottomSheetContent(
    scaffoldState: BottomSheetScaffoldState,
    isAddLocationEnabled: Boolean,
    isAddPointEnabled: Boolean,
    onUndo: () -> Unit,
    onClear: () -> Unit,
    onAddPoint: (String) -> Unit,
    onAddLocation: () -> Unit,
    title: String,
    collectedGeometryType: Geometry.Type,
    isReticleEnabled: Boolean,
    onBottomSheetHeightChange: (Int) -> Unit,
) {
    // The Unit key never changes, so this runs once each time the composable enters composition. A
    // zero peek height means the collapsed sheet shows nothing, and with swiping disabled the user
    // could not open it any other way.
    LaunchedEffect(Unit) {
        scaffoldState.bottomSheetState.expand()
    }

    // Holds the last measured sheet height in pixels. It is 0 until the first layout pass.
    val sheetHeight = remember { mutableStateOf(0) }
    // get the screen width from the platform specific code
    val screenWidth = remember { screenWidthDp() }
    // The platform value is read as a dp count. For example, a return of 360 caps the sheet at
    // 360.dp. It is remembered, so it is not read again on recomposition.
    val bottomSheetOverWithMax = screenWidth.dp

    // The scaffold body is empty and transparent, so only the sheet is drawn over whatever sits
    // behind this composable.
    BottomSheetScaffold(
        sheetContent = {
            Box (
                Modifier
                    .padding(horizontal = 4.dp)
                    .onSizeChanged { size ->
                        onBottomSheetHeightChange(size.height)
                        // onSizeChanged fires after layout only when the size changes, and the
                        // height is in pixels. The caller is told before the local state is
                        // updated.
                        sheetHeight.value = size.height
                    }

            ) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .wrapContentHeight(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Column(
                        modifier = Modifier.wrapContentHeight()
                    ) {
                        // weight(1f) gives the title box the column's leftover height, and
                        // contentAlignment centres the title in that space.
                        Box(
                            modifier = Modifier.fillMaxWidth().weight(1f).wrapContentHeight(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = title,
                                style = MaterialTheme.typography.headlineSmall,
                                modifier = Modifier.padding(4.dp)
                            )
                        }
                        // Both buttons carry weight(1f), so Undo and Clear split the row's width
                        // equally, with an 8.dp gap between them.
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(4.dp).wrapContentHeight(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Button(
                                modifier = Modifier.weight(1f),
                                onClick = {
                                    onUndo()
                                },
                                shape = RoundedCornerShape(4.dp)
                            ) {
                                Text(text = "Undo")
                            }
                            Button(
                                modifier = Modifier.weight(1f),
                                onClick = {
                                    onClear()
                                },
                                shape = RoundedCornerShape(4.dp)
                            ) {
                                Text("Clear")
                            }
                        }
                        // Point geometries get no add point action; the add location button below
                        // is the only way to take their location.
                        if (collectedGeometryType != Geometry.Type.Point) {
                            // The callback always receives the same fixed string, whatever the
                            // sheet's state. The caller decides through isAddPointEnabled whether
                            // the button can be pressed.
                            Button(
                                modifier = Modifier.fillMaxWidth().padding(4.dp),
                                onClick = {
                                    onAddPoint("Click")
                                },
                                enabled = isAddPointEnabled,
                                shape = RoundedCornerShape(4.dp)
                            ) {
                                Text("Add point")
                            }
                        }
                        // This button is shown for every geometry type. Its enabled state comes
                        // only from isAddLocationEnabled.
                        Button(
                            modifier = Modifier.fillMaxWidth().padding(4.dp),
                            onClick = {
                                onAddLocation()
                            },
                            enabled = isAddLocationEnabled,
                            shape = RoundedCornerShape(4.dp)
                        ) {
                            Text("Add location")
                        }
                    }
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = 0.dp,
        sheetMaxWidth = bottomSheetOverWithMax,
        sheetDragHandle = {},
        sheetSwipeEnabled = false,
        containerColor = Color.Transparent,
        content = {},
    )
}
