/*
 * Renders a GNSS status bar from a location and a metric flag held by a Koin-provided
 * LocationStatusViewModel. The two stateful entry points read both values through property
 * delegation, so they recompose whenever either changes. LocationStatus passes them to the
 * stateless row, while LocationInfoWithMetadata draws only the accuracy pair. The stateless row
 * shows the no_gnss_fix string when location is null. Otherwise it shows an optional receiver
 * icon, the fix type, an optional satellite count and the accuracies, each formatted by
 * getDisplayValue with the metric flag.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import moe.tlaster.precompose.koin.koinViewModel

@Composable
public fun LocationStatus(modifier: Modifier = Modifier) {
    // Each call site gets its view model from koinViewModel, so this row and
    // LocationInfoWithMetadata are fed independently.
    val viewModel = koinViewModel<LocationStatusViewModel>()
    val location by viewModel.location
    val metric by viewModel.metric
    LocationStatusStateless(location, metric, modifier)
}

@Composable
public fun LocationInfoWithMetadata() {
    val viewModel = koinViewModel<LocationStatusViewModel>()
    val location by viewModel.location
    val metric by viewModel.metric
    // Draws nothing when there is no location, unlike the stateless row's fallback text. The `!!`
    // below is needed because a delegated property cannot be smart-cast.
    if (location != null) {
        Row(horizontalArrangement = Arrangement.Start) {
            StatusText(
                "H:" + location!!.getDisplayValue(
                    field = PositionMetaData.Field.horizontalAccuracy,
                    metric = metric
                ),
                modifier = Modifier.padding(end = 10.dp)
            )
            StatusText(
                "V:" + location!!.getDisplayValue(
                    field = PositionMetaData.Field.verticalAccuracy,
                    metric = metric
                )
            )
        }
    }
}

/**
 * Every text in this file goes through here, so all of it shares the theme's onSurface colour.
 */
@Composable
public fun StatusText(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = ModusTheme.colors.onSurface,
    )
}

@Composable
public fun LocationStatusStateless(location: PositionMetaData?, metric: Boolean, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.padding(horizontal = 8.dp).kmpTestTag("GPSStatusBar"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Keeping this check outside the data check means that a non-null location with an empty
        // data list yields an empty row, not the no-fix text.
        if (location != null) {
            // Details are shown only once the latest metadata entry is available
            location.data.lastOrNull()?.let { positionMetaDataInstance ->
                if (location.isExternalSource) {
                    Row(horizontalArrangement = Arrangement.Start) {
                        Icon(
                            painter = painterResource(SharedRes.images.external_receiver),
                            contentDescription = "External Receiver",
                            modifier = Modifier.height(14.dp).padding(end = 10.dp),
                            tint = ModusTheme.colors.onSurface,
                        )
                    }
                }
                StatusText(
                    text = "${location.getDisplayValue(PositionMetaData.Field.fixType, metric)}",
                    modifier = Modifier.padding(end = 10.dp)
                )

                // The satellite check uses the latest entry, but the number shown comes from
                // getDisplayValue on the whole location; a null count drops both the icon and the
                // text.
                positionMetaDataInstance.satellites?.let {
                    Row(modifier = Modifier.padding(end = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            painter = painterResource(SharedRes.images.satellites),
                            contentDescription = "Satellites",
                            modifier = Modifier.height(16.dp).padding(end = 4.dp),
                            tint = ModusTheme.colors.onSurface,
                        )
                        StatusText(
                            text = "${location.getDisplayValue(PositionMetaData.Field.satellites, metric)}"
                        )
                    }
                }


                // Repeats the H/V pair built in LocationInfoWithMetadata, so any format change
                // must be made in both places.
                Row(horizontalArrangement = Arrangement.Start) {
                    StatusText(
                        "H:" + location.getDisplayValue(
                            field = PositionMetaData.Field.horizontalAccuracy,
                            metric = metric
                        ),
                        modifier = Modifier.padding(end = 10.dp)
                    )
                    StatusText(
                        "V:" + location.getDisplayValue(
                            field = PositionMetaData.Field.verticalAccuracy,
                            metric = metric
                        )
                    )
                }
            }
        } else {
            StatusText(text = text(SharedRes.strings.no_gnss_fix))
        }
    }
}
