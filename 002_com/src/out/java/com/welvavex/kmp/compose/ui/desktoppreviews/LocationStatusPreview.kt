/*
 * Shows LocationStatusStateless in three cases, stacked in a column with a black one-pixel-wide
 * border per row: no position metadata, a GPS "RTK Fixed" sample, and an External "RTK Float"
 * sample.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.PositionMetadataInstance
import com.welvavex.kmp.compose.ui.common.LocationStatusStateless

@Composable
fun LocationStatusPreview() {
    Column {
        // Each Row gets its own 1.dp black border so the three cases read as separate boxes.
        Row(modifier = Modifier.border(1.dp, Color.Black)) {
            // Null metadata case, with deviceLocation still true.
            LocationStatusStateless(positionMetadata = null, deviceLocation = true)
        }
        Row(modifier = Modifier.border(1.dp, Color.Black)) {
            LocationStatusStateless(
                positionMetadata = PositionMetaData().apply {
                    this.data = mutableListOf(
                        PositionMetadataInstance().apply {
                            this.satellites = 5
                            this.horizontalAccuracy = 0.23
                            this.verticalAccuracy = 0.43422
                            this.fixType = "RTK Fixed"
                            this.source = "GPS"
                        }
                    )
                    // Geometry is null, so only the data list carries values.
                    this.geometry = null
                },
                deviceLocation = true
            )
        }
        Row(modifier = Modifier.border(1.dp, Color.Black)) {
            LocationStatusStateless(
                positionMetadata = PositionMetaData().apply {
                    this.data = mutableListOf(
                        PositionMetadataInstance().apply {
                            // Satellite count and both accuracies match the second row, so only
                            // fixType, source and deviceLocation differ.
                            this.satellites = 5
                            this.horizontalAccuracy = 0.23
                            this.verticalAccuracy = 0.43422
                            this.fixType = "RTK Float"
                            this.source = "External"
                        }
                    )
                    this.geometry = null
                },
                deviceLocation = false
            )
        }
    }
}
