/*
 * Renders the GPS settings screen as a list of sub-items passed to SettingsSubView, with a local
 * dialog for editing antenna height. Entries are built in a fixed order, with null placeholders
 * for those that do not apply, and a derived state drops the nulls before display. Tapping a
 * switch reads the current uiState and sends the inverted value through onSettingsEvent, while the
 * location status entry sends a navigation event. The antenna height entry only flips a remembered
 * flag, which shows the dialog on the next recomposition; that flag is also handed to the dialog.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource
import unnamed.PLATFORM_NAME
import unnamed.PlatformName

// GPS settings screen: builds its list of sub-items (entries that do not apply
// are left out), hosts the antenna height dialog and forwards settings events.
@Composable
fun GpsSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Remembered so the flag survives recomposition; the antenna height entry sets it and the
    // dialog receives it.
    val showAntennaHeightDialog = remember { mutableStateOf(false) }

    val title = stringResource(SharedRes.strings.settings_gps_title)
    // The list shows this localized text as the entry's value, while the dialog is given the plain
    // toString form.
    val localisedAntennaHeight =
        uiState.value.gpsSettings.antennaHeight.localized()
    // A null marks an entry left out for this platform or state. For example, on desktop with the
    // manager off the shown ids are 1, 3 and 5; elsewhere with the manager on they are 1, 2 and 5.
    val items = mutableStateListOf<SettingsSubItem?>(
        SettingsSwitchSubItem(
            id = 1,
            title = SharedRes.strings.settings_gps_use_metric_units.text(),
            enabled = uiState.value.gpsSettings.useMetricUnitsEnabled,
            selectAction = remember(uiState, onSettingsEvent) {
                {
                    // Reads uiState when tapped rather than when composed, so the event carries
                    // the inverse of the latest value: true gives
                    // EnableUseMetricUnitsEvent(false).
                    val newValue = !uiState.value.gpsSettings.useMetricUnitsEnabled
                    onSettingsEvent(
                        SettingsEvent.EnableUseMetricUnitsEvent(
                            newValue
                        )
                    )
                }
            }
        ),
        if (PLATFORM_NAME != PlatformName.DESKTOP) {
            // Left out on desktop; every other platform lists this switch.
            SettingsSwitchSubItem(
                id = 2,
                title = SharedRes.strings.settings_gps_welvavex_mobile_manager_title.text(),
                subtitle = SharedRes.strings.settings_gps_welvavex_mobile_manager_subtitle.text(),
                enabled = uiState.value.gpsSettings.useWelvavexMobileManager,
                selectAction = remember(uiState, onSettingsEvent) {
                    {
                        // Uses the same tap-time inversion as the metric units switch.
                        val newValue = !uiState.value.gpsSettings.useWelvavexMobileManager
                        onSettingsEvent(
                            SettingsEvent.ToggleWelvavexMobileManagerEvent(
                                newValue
                            )
                        )
                    }
                }
            )
        } else null,
        if (!uiState.value.gpsSettings.useWelvavexMobileManager) {
            // The antenna height entry is only listed while Welvavex Mobile Manager is off.
            SettingsTextSubItem(id = 3,
                title = SharedRes.strings.settings_gps_antenna_height.text(),
                value = localisedAntennaHeight, selectAction = remember {
                    {
                        // Only opens the dialog; any change to the value goes out through the
                        // dialog's own events.
                        showAntennaHeightDialog.value = true
                    }
                })
        } else null,
        SettingsTextSubItem(
            id = 5,
            title = SharedRes.strings.settings_gps_location_status.text(),
            selectAction = remember(onSettingsEvent) {
                {
                    // Asks the host to show the location status screen rather than changing a
                    // setting.
                    onSettingsEvent(
                        SettingsEvent.SettingsItemSelectEvent(
                            SettingsViewScreen.LocationStatusScreen
                        )
                    )
                }
            }
        ),

        )
    // Drops the null placeholders so SettingsSubView receives only the entries that apply.
    val filteredItems by derivedStateOf {
        items.filterNotNull()
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        SettingsSubView(
            uiState = uiState,
            titleId = null,
            title = title,
            itemsState = filteredItems,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )
        if (showAntennaHeightDialog.value) {
            // Read again on each recomposition while the dialog is shown.
            val initialText = uiState.value.gpsSettings.antennaHeight.toString()
            // Gets the same MutableState, so the dialog can read and change whether it is shown.
            SettingsAntennaHeightDialog(
                showDialog = showAntennaHeightDialog,
                initialText = initialText,
                onSettingsEvent = remember(onSettingsEvent) {
                    { event: SettingsEvent ->
                        onSettingsEvent(event)
                    }
                }
            )

        }

    }

}
