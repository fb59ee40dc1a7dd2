/*
 * Turns the current location status into an ordered list of settings rows and shows them on a
 * settings sub-screen. Each nullable field of the status becomes the value text of one row, and
 * two header rows split the list into groups. The rows, a title, the UI and permission states, the
 * window width class and the event callback all go to SettingsSubView. When the composable leaves
 * composition, it sends a single disposal event through the same callback.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.data.model.SettingsHeaderSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Builds the location status rows from the current location state and shows them
// through the settings sub view; missing values show the "no data" text.
@Composable
fun LocationStatusView(
    uiState: State<SettingsUiState>,
    locationState: State<LocationStatus>,
    locationPermissionState: State<LocationPermissionState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (event: SettingsEvent) -> Unit
) {
    // Localized title of this screen, passed to SettingsSubView as its name.
    val name = stringResource(SharedRes.strings.settings_gps_location_status)
    // Reading locationState.value here ties this list to that State, so every change to the
    // location status rebuilds the whole list on recomposition. Ids run from 1 to 19 in list
    // order. Header rows 4 and 17 split the rows into three groups: receiver, battery and
    // satellites; position rows 5 to 16; and correction rows 18 and 19. Numbers are shown with
    // plain toString and no rounding or units, so a latitude of 52.5 shows as "52.5". When
    // inserting a row, keep the ids unique and in sequence.
    val items = listOf(
        SettingsTextSubItem(
            id = 1,
            headerName = stringResource(SharedRes.strings.settings_location_status_receiver),
            subHeaderName = locationState.value.receiver
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 2,
            headerName = stringResource(SharedRes.strings.settings_location_status_battery),
            subHeaderName = locationState.value.battery
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 3,
            headerName = stringResource(SharedRes.strings.settings_location_status_no_of_satellites),
            subHeaderName = locationState.value.numberOfSatellites?.toString()
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsHeaderSubItem(
            id = 4,
            headerName = stringResource(SharedRes.strings.settings_location_status_position)
        ),
        SettingsTextSubItem(
            id = 5,
            headerName = stringResource(SharedRes.strings.settings_location_status_fix_type),
            subHeaderName = locationState.value.fixType
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 6,
            headerName = stringResource(SharedRes.strings.settings_location_status_latitude),
            subHeaderName = locationState.value.latitude?.toString()
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 7,
            headerName = stringResource(SharedRes.strings.settings_location_status_longitude),
            subHeaderName = locationState.value.longitude?.toString()
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 8,
            headerName = stringResource(SharedRes.strings.settings_location_status_height),
            subHeaderName = locationState.value.height?.toString()
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 9,
            headerName = stringResource(SharedRes.strings.settings_location_status_altitude),
            subHeaderName = locationState.value.altitude?.toString()
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 10,
            headerName = stringResource(SharedRes.strings.settings_location_status_antenna_height),
            subHeaderName = locationState.value.antennaHeight?.toString()
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 11,
            headerName = stringResource(SharedRes.strings.settings_location_status_vertical_accuracy),
            subHeaderName = locationState.value.verticalAccuracy?.toString()
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 12,
            headerName = stringResource(SharedRes.strings.settings_location_status_horizontal_accuracy),
            subHeaderName = locationState.value.horizontalAccuracy?.toString()
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 13,
            headerName = stringResource(SharedRes.strings.settings_location_status_tilt_compensated_position),
            subHeaderName = locationState.value.tiltCompensatedPosition?.let {
                // The three-valued Boolean maps to three texts: true gives the localized yes,
                // false gives no, and null skips the let and falls through to the no-data text.
                if (it) stringResource(SharedRes.strings.yes) else stringResource(SharedRes.strings.no)
            } ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 14,
            headerName = stringResource(SharedRes.strings.settings_location_status_tilt),
            subHeaderName = locationState.value.tilt?.toString()
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 15,
            headerName = stringResource(SharedRes.strings.settings_location_status_tilt_x),
            subHeaderName = locationState.value.tiltX?.toString()
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 16,
            headerName = stringResource(SharedRes.strings.settings_location_status_tilt_y),
            subHeaderName = locationState.value.tiltY?.toString()
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsHeaderSubItem(
            id = 17,
            headerName = stringResource(SharedRes.strings.settings_location_status_rtc_status)
        ),
        SettingsTextSubItem(
            id = 18,
            headerName = stringResource(SharedRes.strings.settings_location_status_rtk_status),
            subHeaderName = locationState.value.rtkStatus
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 19,
            headerName = stringResource(SharedRes.strings.settings_location_status_correction_age),
            subHeaderName = locationState.value.diffAge?.toString()
                ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
    )
    // SettingsSubView receives the built rows and title together with the caller's states, window
    // width class and callback. This composable does no layout of its own.
    SettingsSubView(
        uiState = uiState,
        locationPermissionState = locationPermissionState,
        name = name,
        items = items,
        onSettingsEvent = onSettingsEvent,
        windowSize = windowSize
    )
    // With Unit as the key, the effect is set up once when this composable enters composition and
    // is not restarted on recomposition. Its lambda therefore keeps the onSettingsEvent from that
    // first composition, even if a later recomposition passes a different callback.
    DisposableEffect(Unit) {
        // Runs once, when LocationStatusView leaves composition. It tells the event handler that
        // the location status screen is gone, and that handler decides any follow-up.
        onDispose { onSettingsEvent(SettingsEvent.OnLocationStatusScreenDisposed) }
    }
}
