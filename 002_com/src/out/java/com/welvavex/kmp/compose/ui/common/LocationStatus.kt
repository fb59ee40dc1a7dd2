/*
 * Composables that draw a location status bar showing the fix type, satellite count, horizontal
 * and vertical accuracy, an external-receiver icon, or a no-fix message. LocationStatus and
 * LocationInfoWithMetadata read location and metric state from a LocationStatusViewModel supplied
 * by Koin. LocationStatus passes those values to LocationStatusStateless, which takes plain
 * parameters, so it can be rendered without the view model. Every text goes through StatusText, so
 * it all gets the theme's onSurface colour.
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
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import moe.tlaster.precompose.koin.koinViewModel

@Composable
fun LocationStatus(
    modifier: Modifier = Modifier
) {
    // Reading location and metric through `by` delegates makes this composable recompose whenever
    // either state value changes.
    val locationStatusViewModel: LocationStatusViewModel = koinViewModel()
    val locationState by locationStatusViewModel.location
    val metricState by locationStatusViewModel.metric

    // Arguments are positional, so their order must match the parameters: location, then metric,
    // then modifier.
    LocationStatusStateless(
        locationState,
        metricState,
        modifier
    )
}

@Composable
fun LocationInfoWithMetadata() {
    val locationStatusViewModel: LocationStatusViewModel = koinViewModel()
    val locationState by locationStatusViewModel.location

    val metricState by locationStatusViewModel.metric
    // When there is no location this renders nothing at all, unlike LocationStatusStateless, which
    // shows a no-fix message. Smart casts do not work on delegated properties, so the `!!` below
    // depends on this check.
    if (locationState != null) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // metricState is passed into every getDisplayValue call, so these values are formatted
            // with the same flag the status bar uses.
            StatusText(
                "H:${locationState!!.getDisplayValue(PositionMetaData.Field.horizontalAccuracy, metricState)}",
                modifier = Modifier.padding(end = 10.dp)
            )
            StatusText(
                "V:${locationState!!.getDisplayValue(PositionMetaData.Field.verticalAccuracy, metricState)}"
            )
        }
    }
}

/**
 * Shared text helper that applies the theme's onSurface colour, so every status label matches the
 * icon tints.
 */
@Composable
fun StatusText(
    text: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier,
        color = ModusTheme.colors.onSurface
    )
}

@Composable
fun LocationStatusStateless(
    location: PositionMetaData?,
    metric: Boolean,
    modifier: Modifier = Modifier
) {
    // Padding is applied to the caller's modifier before kmpTestTag adds the "GPSStatusBar" tag
    // that tests look up.
    Row(
        modifier = kmpTestTag(
            modifier =
            modifier.padding(horizontal = 8.dp),
            tag = "GPSStatusBar"
        ),
        horizontalArrangement =
        Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (location != null) {
            // Nothing is shown while a location exists but holds no samples yet
            val data = location.data.lastOrNull()
            // Only the most recent sample is checked, and it decides below whether the satellites
            // group appears.
            if (data != null) {
                // The receiver icon is added first in the row, before the fix type, and only when
                // the location comes from an external source.
                if (location.isExternalSource) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Icon(
                            painter = painterResource(com.welvavex.shared.resources.SharedRes.images.external_receiver),
                            contentDescription = "External Receiver",
                            modifier = Modifier
                                .height(14.dp)
                                .padding(end = 10.dp),
                            tint = ModusTheme.colors.onSurface
                        )
                    }
                }

                // getDisplayValue's result is turned into text with toString, whatever type it
                // returns.
                StatusText(
                    text = location.getDisplayValue(PositionMetaData.Field.fixType, metric)
                        .toString(),
                    modifier = Modifier.padding(end = 10.dp)
                )

                // The satellites group depends on the latest sample having a satellite value, but
                // the number shown comes from location.getDisplayValue.
                if (data.satellites != null) {
                    Row(
                        modifier = Modifier.padding(end = 10.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            painter = painterResource(com.welvavex.shared.resources.SharedRes.images.satellites),
                            contentDescription = "Satellites",
                            modifier = Modifier
                                .height(16.dp)
                                .padding(end = 4.dp),
                            tint = ModusTheme.colors.onSurface
                        )
                        StatusText(
                            text = location.getDisplayValue(PositionMetaData.Field.satellites, metric)
                                .toString()
                        )
                    }
                }
                // This accuracy pair is built the same way as in LocationInfoWithMetadata, with
                // "H:" and "V:" prefixes.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    StatusText(
                        "H:${
                            location.getDisplayValue(
                                PositionMetaData.Field.horizontalAccuracy,
                                metric
                            )
                        }",
                        modifier = Modifier.padding(end = 10.dp)
                    )
                    StatusText(
                        "V:${location.getDisplayValue(PositionMetaData.Field.verticalAccuracy, metric)}"
                    )
                }
            }
        } else {
            // Reached only when location is null, and shows the shared no_gnss_fix string resolved
            // through text().
            StatusText(
                text(com.welvavex.shared.resources.SharedRes.strings.no_gnss_fix)
            )
        }
    }
}
