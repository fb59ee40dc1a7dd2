/*
 * Shows compass measurements as a two-column grid of label and value cells. CompassDetailsView
 * turns a CompassInfo into four cells, and the private Details composable draws each one with a
 * muted caption title above its value.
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
internal fun CompassDetailsView(
    modifier: Modifier = Modifier,
    compassInfo: CompassInfo
) {
    // Two fixed columns and four items make two rows: latitude and longitude on top, then line
    // distance and bearing below, with 8dp gaps both ways.
    LazyVerticalGrid(columns = GridCells.Fixed(2), modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Label and value fall back to "-" separately, so a cell can show a real label over "-".
        item { Details(title = compassInfo.latitudeDistanceLabelText ?: "-", subtitle = compassInfo.latitudeDistanceText ?: "-") }
        item { Details(title = compassInfo.longitudeDistanceLabelText ?: "-", subtitle = compassInfo.longitudeDistanceText ?: "-") }
        // The title comes from shared string resources, so only the value can be "-".
        item { Details(title = text(SharedRes.strings.line_distance), subtitle = compassInfo.lineDistanceText ?: "-") }
        // There is no "-" fallback here; a bearing of 45 renders as "45°".
        item { Details(title = text(SharedRes.strings.bearing_angle), subtitle = "${compassInfo.bearingDegressFromVertical}°") }
    }
}

@Composable
private fun Details(title: String, subtitle: String) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The caption style and secondary colour mark the title as a label.
        ModusText(
            text = title,
            style = ModusTheme.typography.caption1,
            textColor = ModusTheme.colors.modusMfaSecondaryText
        )

        // The value uses the button2 style and onSurface colour to stand out from its title.
        ModusText(
            text = subtitle,
            style = ModusTheme.typography.button2,
            textColor = ModusTheme.colors.onSurface
        )
    }
}
