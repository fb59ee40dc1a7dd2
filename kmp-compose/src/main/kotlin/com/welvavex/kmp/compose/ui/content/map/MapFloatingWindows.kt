/*
 * Shows a floating panel over the map, anchored bottom-left, with a titled header and close button
 * and, once compass data exists, a compass dial above its details. The compass flow is read from
 * the view model's current uiState and subscribed to, and closing is left to the caller through
 * onClose.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.compass.CompassDetailsView
import com.welvavex.kmp.compose.ui.common.compass.CompassView
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * The window never hides itself; onClose is handed straight to the header's close button, so the
 * caller must remove this composable.
 */
@Composable
fun AdvancedLocationFloatingWindow(
    mapViewModel: MapViewModel,
    onClose: () -> Unit
) {
    // This sits in the composable body, so it logs on first composition and again on every
    // recomposition, including each compass update.
    info("AdvancedLocationFloatingWindow called -- ${mapViewModel.bottomSheetContent.value}")
    // Only compassInfoFlow is collected, so this recomposes on compass updates, not on uiState
    // changes.
    val compassInfoFlow = mapViewModel.uiState.value.compassInfoFlow.collectAsState()
    // The Box fills the space left after 24dp side insets and 82dp top and bottom insets, pinning
    // the panel to that area's bottom-left corner.
    Box(
        modifier = Modifier
            .padding(horizontal = 24.dp, vertical = 82.dp)
            .fillMaxSize(),
        contentAlignment = Alignment.BottomStart
    ) {
        // The panel shrinks to its content up to 272dp wide and 440dp tall, and clipping comes
        // before the background so the fill gets rounded corners. While compassInfo is null only
        // the header shows. The 3f and 1f weights split the inner column's leftover height three
        // to one, so 200dp gives the dial 150dp and the details 50dp.
        Column(
            modifier = Modifier
                .heightIn(0.dp, 440.dp)
                .widthIn(0.dp, 272.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(color = ModusTheme.colors.surfaceContainerLowest)
                .align(Alignment.BottomStart),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.locate),
                showClose = true,
                onClose = onClose
            )
            // Content
            compassInfoFlow.value?.let { compassInfo ->
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Compass view
                    CompassView(
                        modifier = Modifier.weight(3f),
                        rotationDegrees = compassInfo.trueNorthFromVertical.toFloat(),
                        destinationPointDegrees = compassInfo.bearingDegressFromVertical.toFloat()
                    )
                    // Compass details view
                    CompassDetailsView(modifier = Modifier.weight(1f), compassInfo = compassInfo)
                }
            }
        }
    }
}
