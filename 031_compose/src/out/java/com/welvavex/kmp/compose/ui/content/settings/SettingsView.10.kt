/*
 * Renders the GPS section of the settings screen and turns each row tap into either a local dialog
 * flag or a SettingsEvent carrying a modified copy of gpsSettings. Three remembered booleans link
 * the pieces: the rows set the dialog flags, the installation dialog receives navigatedToAppStore,
 * and the resume handler reads and clears it. Every lambda captures the gpsSettings of the current
 * composition, and the remember blocks are keyed on it, so each copy starts from the latest
 * values.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.OnAppResumed
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.tmm.isTMMInstalled
import dev.icerock.moko.resources.compose.stringResource

// GPS settings screen: keeps the antenna height and installation dialog state and
// forwards user actions as settings events.
@Composable
fun GpsSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // Unkeyed remember keeps these flags across recompositions but resets them to false if the
    // view leaves composition.
    val showAntennaHeightDialog = remember { mutableStateOf(false) }
    val showTMMInstallationDialog = remember { mutableStateOf(false) }
    // Passed to the installation dialog and consumed by the resume handler. It stays true until
    // the next resume.
    val navigatedToAppStore = remember { mutableStateOf(false) }
    val title = stringResource(SharedRes.strings.settings_gps_title)
    // Reading uiState.value here makes this composable recompose whenever the settings state
    // changes.
    val gpsSettings = uiState.value.gpsSettings
    // On return from the app store, check whether Welvavex Mobile Manager was installed.
    OnAppResumed(
        remember(gpsSettings, onSettingsEvent) {
            {
                // Only a resume that follows a trip to the store runs the check. Other resumes do
                // nothing.
                if (navigatedToAppStore.value) {
                    // Cleared before checking, so each store trip is handled once even if the app
                    // resumes again later.
                    navigatedToAppStore.value = false
                    if (isTMMInstalled()) {
                        info("Welvavex Mobile Manager is installed")
                        onSettingsEvent(SettingsEvent.ToggleWelvavexMobileManagerEvent(true))
                    } else {
                        info("Welvavex Mobile Manager is not installed")
                        // When the app is not installed, two events are sent: first the stored
                        // setting is forced off, then the toggle event with false. The installed
                        // branch sends only the toggle event.
                        onSettingsEvent(
                            SettingsEvent.UpdateGpsSettingsEvent(
                                gpsSettings.copy(
                                    useWelvavexMobileManager = false,
                                ),
                            ),
                        )
                        onSettingsEvent(SettingsEvent.ToggleWelvavexMobileManagerEvent(false))
                    }
                }
            }
        },
    )
    // Computed during composition and captured by the list below. It derives from gpsSettings, the
    // remember key, so it never gets out of step with the rows.
    val localisedAntennaHeight = gpsSettings.antennaHeight.localized()
    // The derivedStateOf block reads no Compose state, so the list is rebuilt only when the
    // gpsSettings key changes.
    val items by remember(gpsSettings) {
        derivedStateOf {
            listOf(
                SettingsSubItem(
                    nameRes = SharedRes.strings.settings_rtk_type_label,
                    icon = Res.drawable.ic_rss_feed,
                    selectedItemRes = gpsSettings.typeOfRtkConnection.localized(),
                    isEnabled = gpsSettings.useWelvavexMobileManager.not(),
                    onClick = {
                        onSettingsEvent(
                            SettingsEvent.UpdateGpsSettingsEvent(
                                gpsSettings.copy(typeOfRtkConnection = gpsSettings.typeOfRtkConnection.toggle()),
                            ),
                        )
                    },
                ),
                SettingsSubItem(
                    nameRes = SharedRes.strings.settings_antenna_height_title,
                    icon = Res.drawable.ic_profile,
                    selectedItemRes = localisedAntennaHeight,
                    onClick = { showAntennaHeightDialog.value = true },
                ),
                SettingsSubItem(
                    nameRes = SharedRes.strings.settings_height_units_label,
                    icon = Res.drawable.ic_ruler,
                    selectedItemRes = gpsSettings.heightUnitOfMeasure.localized(),
                    onClick = {
                        onSettingsEvent(
                            SettingsEvent.UpdateGpsSettingsEvent(
                                gpsSettings.copy(heightUnitOfMeasure = gpsSettings.heightUnitOfMeasure.toggle()),
                            ),
                        )
                    },
                ),
                SettingsSubItem(
                    nameRes = SharedRes.strings.settings_tmm_title,
                    icon = Res.drawable.ic_gear,
                    isChecked = gpsSettings.useWelvavexMobileManager,
                    onClick = {
                        val selected = gpsSettings.useWelvavexMobileManager.not()
                        if (selected && !isTMMInstalled()) {
                            // Turning the option on while the app is missing opens the dialog and
                            // sends no event. For example, if the setting is off and the app is
                            // absent, selected is true and only the flag changes.
                            showTMMInstallationDialog.value = true
                        } else {
                            // Turning it off, or on with the app present, writes the new value
                            // straight into the settings.
                            onSettingsEvent(
                                SettingsEvent.UpdateGpsSettingsEvent(
                                    gpsSettings.copy(
                                        useWelvavexMobileManager = selected,
                                    ),
                                ),
                            )
                        }
                    },
                ),
            )
        }
    }
    // The dialogs come after the sub view in this Box, so they are composed on top of it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Whenever items compares unequal to its previous value, the sub view's composition, along
        // with anything it remembered, is discarded and rebuilt.
        key(items) {
            SettingsSubView(uiState, null, title, items, onSettingsEvent, windowSize)
        }

        if (showAntennaHeightDialog.value) {
            // The dialog gets the raw toString form of the height, not the localised text shown on
            // the row.
            val antennaHeightText = gpsSettings.antennaHeight.toString()
            SettingsAntennaHeightDialog(
                showDialog = showAntennaHeightDialog,
                deviceHeight = antennaHeightText,
                onSettingsEvent =
                    remember(onSettingsEvent) {
                        {
                            onSettingsEvent(it)
                        }
                    },
            )
        }

        if (showTMMInstallationDialog.value) {
            // The dialog receives the MutableState objects themselves, so its writes are seen both
            // here and by the resume handler.
            TMMInstallationConfirmationDialog(
                showDialog = showTMMInstallationDialog,
                navigatedToAppStore = navigatedToAppStore,
                onConfirm =
                    remember(gpsSettings, onSettingsEvent) {
                        {
                            // Keeps TMM off for now. If the dialog sets navigatedToAppStore, the
                            // resume handler sends ToggleWelvavexMobileManagerEvent(true) once TMM
                            // is installed.
                            onSettingsEvent(
                                SettingsEvent.UpdateGpsSettingsEvent(
                                    gpsSettings.copy(
                                        useWelvavexMobileManager = false,
                                    ),
                                ),
                            )
                            // This is the same pair of events that the resume handler sends when
                            // the app turns out not to be installed.
                            onSettingsEvent(SettingsEvent.ToggleWelvavexMobileManagerEvent(false))
                        }
                    },
            )
        }
    }
}
