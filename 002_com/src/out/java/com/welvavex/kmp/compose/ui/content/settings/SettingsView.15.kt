/*
 * Builds a read-only settings page showing the current location status, one labelled row per
 * LocationStatus field, with two header rows splitting the fields into groups. Every null field
 * falls back to the shared localized no-data string, so every row shows some text. The finished
 * list, the resolved page title and the passed-in states go to SettingsSubView, which draws the
 * page. While this composable is in composition it asks, through onSettingsEvent, for local
 * location status updates, and asks for them to stop when it leaves.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.data.model.SettingsHeaderSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

/**
 * Reads locationState.value during composition, so each new LocationStatus recomposes this
 * function and rebuilds every row. uiState, locationPermissionState and windowSize are not read
 * here; they are only handed on to SettingsSubView.
 */
@Composable
fun LocationStatusView(
    uiState: State<SettingsUiState>,
    locationState: State<LocationStatus>,
    locationPermissionState: State<LocationPermissionState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Resolved once per composition and passed to SettingsSubView as the page title rather than
    // added as a row.
    val settingsGpsLocationStatus = stringResource(SharedRes.strings.settings_gps_location_status)
    // The list is not remembered, so it is rebuilt on every recomposition. Ids run 1 to 19 in
    // display order with no repeats; adding or moving a row means renumbering the rows after it.
    // Example: if battery is null, row 2 shows the no-data string; otherwise the battery text is
    // shown unchanged.
    val locationStatusItems =
        buildList<SettingsSubItem> {
            add(
                SettingsTextSubItem(
                    id = 1,
                    title = stringResource(SharedRes.strings.settings_location_status_receiver),
                    status = locationState.value.receiver
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )
            add(
                SettingsTextSubItem(
                    id = 2,
                    title = stringResource(SharedRes.strings.settings_location_status_battery),
                    status = locationState.value.battery
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )

            // Numeric fields are shown with plain toString, with no units, rounding or formatting,
            // so a satellite count of 12 shows as "12". Only null falls back to no-data.
            add(
                SettingsTextSubItem(
                    id = 3,
                    title = stringResource(
                        SharedRes.strings.settings_location_status_no_of_satellites
                    ), status = locationState.value.numberOfSatellites?.toString()
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )

            // A header row has a title and no status. It starts the position group, which runs
            // through row 16.
            add(
                SettingsHeaderSubItem(
                    id = 4,
                    title = stringResource(SharedRes.strings.settings_location_status_position)
                )
            )
            add(
                SettingsTextSubItem(
                    id = 5,
                    title = stringResource(SharedRes.strings.settings_location_status_fix_type),
                    status = locationState.value.fixType
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )
            add(
                SettingsTextSubItem(
                    id = 6,
                    title = stringResource(SharedRes.strings.settings_location_status_latitude),
                    status = locationState.value.latitude?.toString()
                        ?: stringResource(SharedRes.strings.settings_location_no_data),
                )
            )
            add(
                SettingsTextSubItem(
                    id = 7,
                    title = stringResource(SharedRes.strings.settings_location_status_longitude),
                    status = locationState.value.longitude?.toString()
                        ?: stringResource(SharedRes.strings.settings_location_no_data),
                )
            )
            add(
                SettingsTextSubItem(
                    id = 8,
                    title = stringResource(SharedRes.strings.settings_location_status_height),
                    status = locationState.value.height?.toString()
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )
            add(
                SettingsTextSubItem(
                    id = 9,
                    title = stringResource(SharedRes.strings.settings_location_status_altitude),
                    status = locationState.value.altitude?.toString()
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )
            add(
                SettingsTextSubItem(
                    id = 10,
                    title = stringResource(SharedRes.strings.settings_location_status_antenna_height),
                    status = locationState.value.antennaHeight?.toString()
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )
            add(
                SettingsTextSubItem(
                    id = 11,
                    title = stringResource(SharedRes.strings.settings_location_status_vertical_accuracy),
                    status = locationState.value.verticalAccuracy?.toString()
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )
            add(
                SettingsTextSubItem(
                    id = 12,
                    title = stringResource(SharedRes.strings.settings_location_status_horizontal_accuracy),
                    status = locationState.value.horizontalAccuracy?.toString()
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )
            // The optional flag has three outcomes. True shows the localized yes string, false
            // shows the localized no string, and null skips the let block and falls through to
            // no-data. The let block is inline, so the stringResource calls inside it still run in
            // this composable's scope.
            add(
                SettingsTextSubItem(
                    id = 13,
                    title = stringResource(SharedRes.strings.settings_location_status_tilt_compensated_position),
                    status = locationState.value.tiltCompensatedPosition?.let { isCompensated ->
                        if (isCompensated) stringResource(SharedRes.strings.yes) else stringResource(
                            SharedRes.strings.no
                        )
                    } ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )
            add(
                SettingsTextSubItem(
                    id = 14,
                    title = stringResource(SharedRes.strings.settings_location_status_tilt),
                    status = locationState.value.tilt?.toString()
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )
            add(
                SettingsTextSubItem(
                    id = 15,
                    title = stringResource(SharedRes.strings.settings_location_status_tilt_x),
                    status = locationState.value.tiltX?.toString()
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )
            add(
                SettingsTextSubItem(
                    id = 16,
                    title = stringResource(SharedRes.strings.settings_location_status_tilt_y),
                    status = locationState.value.tiltY?.toString()
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )
            // The second header has no status. It opens the group that holds rows 18 and 19.
            add(
                SettingsHeaderSubItem(
                    id = 17,
                    title = stringResource(SharedRes.strings.settings_location_status_rtc_status)
                )
            )
            add(
                SettingsTextSubItem(
                    id = 18,
                    title = stringResource(SharedRes.strings.settings_location_status_rtk_status),
                    status = locationState.value.rtkStatus
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )
            // Shows diffAge under the correction-age label. Like the other numeric rows it uses
            // toString, and a null value shows no-data.
            add(
                SettingsTextSubItem(
                    id = 19,
                    title = stringResource(SharedRes.strings.settings_location_status_correction_age),
                    status = locationState.value.diffAge?.toString()
                        ?: stringResource(SharedRes.strings.settings_location_no_data)
                )
            )
        }


    // Takes the whole list each time it is rebuilt. How the rows, headers and window size are laid
    // out is decided by SettingsSubView.
    SettingsSubView(
        uiState = uiState,
        locationPermissionState = locationPermissionState,
        title = settingsGpsLocationStatus,
        items = locationStatusItems,
        onSettingsEvent = onSettingsEvent,
        windowSize = windowSize
    )
    // Keyed on Unit, so the effect runs once when this composable enters composition and not on
    // later recompositions. Because the key never changes, the start and stop calls both use the
    // onSettingsEvent captured in the first composition.
    DisposableEffect(Unit) {
        // Start updates are requested only after composition is applied, so the first frame may
        // show no-data for every row until a LocationStatus arrives.
        onSettingsEvent(SettingsEvent.LocalLocationStatusUpdates)
        onDispose {
            // Runs when this composable leaves composition. It pairs each start request with one
            // stop request, so updates do not keep running after the page is closed.
            onSettingsEvent(SettingsEvent.StopLocalLocationStatusUpdates)
        }
    }
}
