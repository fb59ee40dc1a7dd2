package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.compass.CompassDetailsView
import com.welvavex.kmp.compose.ui.common.compass.CompassView
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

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
                    showCloseButton = true,
                    onCloseClick = onHideBottomSheet,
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
                            compassInfo.trueNorthFromVertical,
                            compassInfo.bearingDegressFromVertical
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
