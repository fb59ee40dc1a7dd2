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

/**
 * Shows the GPS location status as a settings sub-page. Headers at ids 4 and 17 split the rows
 * into receiver, position and correction groups.
 */
@Composable
fun LocationStatusView(
    uiState: State<SettingsUiState>,
    locationState: State<LocationStatus>,
    locationPermissionState: State<LocationPermissionState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Passed on as parentTitle for the sub-page.
    val title = stringResource(SharedRes.strings.settings_gps_location_status)
    // Rebuilt on every recomposition, because reading locationState.value subscribes to it. A null
    // field still gets a row showing the no-data text, so all 19 rows and their ids 1 to 19 stay
    // fixed. Give any new row an id not already used.
    val subItems = listOf(
        SettingsTextSubItem(
            id = 1,
            title = stringResource(SharedRes.strings.settings_location_status_receiver),
            value = locationState.value.receiver ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 2,
            title = stringResource(SharedRes.strings.settings_location_status_battery),
            value = locationState.value.battery ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 3,
            title = stringResource(SharedRes.strings.settings_location_status_no_of_satellites),
            value = locationState.value.numberOfSatellites?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsHeaderSubItem(
            id = 4,
            title = stringResource(SharedRes.strings.settings_location_status_position)
        ),
        SettingsTextSubItem(
            id = 5,
            title = stringResource(SharedRes.strings.settings_location_status_fix_type),
            value = locationState.value.fixType ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 6,
            title = stringResource(SharedRes.strings.settings_location_status_latitude),
            value = locationState.value.latitude?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 7,
            title = stringResource(SharedRes.strings.settings_location_status_longitude),
            value = locationState.value.longitude?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 8,
            title = stringResource(SharedRes.strings.settings_location_status_height),
            value = locationState.value.height?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 9,
            title = stringResource(SharedRes.strings.settings_location_status_altitude),
            value = locationState.value.altitude?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 10,
            title = stringResource(SharedRes.strings.settings_location_status_antenna_height),
            value = locationState.value.antennaHeight?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 11,
            title = stringResource(SharedRes.strings.settings_location_status_vertical_accuracy),
            value = locationState.value.verticalAccuracy?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 12,
            title = stringResource(SharedRes.strings.settings_location_status_horizontal_accuracy),
            value = locationState.value.horizontalAccuracy?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 13,
            title = stringResource(SharedRes.strings.settings_location_status_tilt_compensated_position),
            value = locationState.value.tiltCompensatedPosition?.let {
                // Null shows the no-data text, which is kept apart from false, shown as "no".
                if (it) stringResource(SharedRes.strings.yes) else stringResource(SharedRes.strings.no)
            } ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 14,
            title = stringResource(SharedRes.strings.settings_location_status_tilt),
            value = locationState.value.tilt?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 15,
            title = stringResource(SharedRes.strings.settings_location_status_tilt_x),
            value = locationState.value.tiltX?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 16,
            title = stringResource(SharedRes.strings.settings_location_status_tilt_y),
            value = locationState.value.tiltY?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsHeaderSubItem(
            id = 17,
            title = stringResource(SharedRes.strings.settings_location_status_rtc_status)
        ),
        SettingsTextSubItem(
            id = 18,
            title = stringResource(SharedRes.strings.settings_location_status_rtk_status),
            value = locationState.value.rtkStatus ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 19,
            title = stringResource(SharedRes.strings.settings_location_status_correction_age),
            value = locationState.value.diffAge?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        )
    )
    // Numeric values use plain toString, with no rounding or units. For example, a latitude of
    // 47.5 is shown as "47.5".
    SettingsSubView(
        uiState = uiState,
        locationPermissionState = locationPermissionState,
        parentTitle = title,
        subItems = subItems,
        onSettingsEvent = onSettingsEvent,
        windowSize = windowSize
    )
    // Location status updates run only while this view is shown
    DisposableEffect(Unit) {
        // The constant Unit key means Start is sent once when the view enters composition, not on
        // each recomposition caused by new location values. The effect runs only after that
        // composition is applied.
        onSettingsEvent(SettingsEvent.StartLocationStatusUpdates)
        onDispose {
            // Sent when the view leaves composition, so every Start is paired with exactly one
            // Stop.
            onSettingsEvent(SettingsEvent.StopLocationStatusUpdates)
        }
    }
}
