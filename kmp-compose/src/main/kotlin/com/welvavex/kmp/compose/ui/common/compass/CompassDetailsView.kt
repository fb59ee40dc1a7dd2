/*
 * Shows a compass target's distance and bearing figures as four labeled cells in a two-column
 * grid. CompassDetailsView reads each label and value pair from CompassInfo and hands it to
 * Details, which stacks a caption over the value. Absent texts show "-".
 */
package com.welvavex.kmp.compose.ui.common.compass

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.CompassInfo
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun CompassDetailsView(
    modifier: Modifier = Modifier,
    compassInfo: CompassInfo
) {
    // Two fixed columns with four items give two rows: the latitude and longitude cells on top,
    // then line distance and bearing.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Both the label and the value can be absent here, and each falls back to "-" separately.
        item {
            Details(
                compassInfo.latitudeDistanceLabelText ?: "-",
                compassInfo.latitudeDistanceText ?: "-"
            )
        }
        item {
            Details(
                compassInfo.longitudeDistanceLabelText ?: "-",
                compassInfo.longitudeDistanceText ?: "-"
            )
        }
        item {
            Details(text(SharedRes.strings.line_distance), compassInfo.lineDistanceText ?: "-")
        }
        // Unlike the other cells, the bearing has no "-" fallback; a value of 45 is shown as
        // "45°".
        item {
            Details(
                text(SharedRes.strings.bearing_angle),
                "${compassInfo.bearingDegressFromVertical}°"
            )
        }
    }
}

@Composable
private fun Details(
    title: String,
    subtitle: String
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title uses the caption style in the secondary text colour, so it reads as a label
        // above the value.
        ModusText(
            text = title,
            style = ModusTheme.typography.caption1,
            color = ModusTheme.colors.modusMfaSecondaryText
        )

        ModusText(
            text = subtitle,
            style = ModusTheme.typography.button2,
            color = ModusTheme.colors.onSurface
        )
    }
}
