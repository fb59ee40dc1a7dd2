package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.OnAppResumed
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.tmm.isTMMInstalled
import dev.icerock.moko.resources.compose.stringResource

// GPS settings screen: the settings sub view plus the antenna height dialog and the
// Welvavex Mobile Manager installation dialog, driven by remembered state.
@Composable
fun GpsSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    val showAntennaHeightDialog = remember { mutableStateOf(false) }
    val showTMMInstallationDialog = remember { mutableStateOf(false) }
    // Shared with the installation dialog. The resume callback acts only while this is true, so
    // other app resumes trigger no Welvavex Mobile Manager check.
    val navigatedToAppStore = remember { mutableStateOf(false) }

    val sectionTitle = stringResource(SharedRes.strings.settings_gps_title)
    val gpsSettings = uiState.value.gpsSettings

    // On return from the app store, check whether Welvavex Mobile Manager got installed
    val onAppResumeCallback = remember(onSettingsEvent, gpsSettings) {
        {
            if (navigatedToAppStore.value) {
                // Cleared before the check, so a later resume does not repeat it and send the
                // events again.
                navigatedToAppStore.value = false

                if (isTMMInstalled()) {
                    // Welvavex Mobile Manager is installed, apply the toggle
                    info("Welvavex Mobile Manager is installed")
                    onSettingsEvent(SettingsEvent.ToggleWelvavexMobileManagerEvent(true))
                } else {
                    // Welvavex Mobile Manager is not installed, turn the setting off
                    info("Welvavex Mobile Manager is not installed")
                    // Copies the gpsSettings captured when the callback was remembered. The
                    // remember key on gpsSettings keeps that copy current.
                    val newSettings = gpsSettings.copy(isWelvavexMobileManagerEnabled = false)
                    onSettingsEvent(SettingsEvent.UpdateGpsSettingsEvent(newSettings))
                    onSettingsEvent(SettingsEvent.ToggleWelvavexMobileManagerEvent(false))
                }
            }
        }
    }

    OnAppResumed(onAppResumed = onAppResumeCallback)

    val heightUnit = gpsSettings.antennaHeightOption.localized()

    // The derivation reads no snapshot state, so the list is rebuilt only when gpsSettings
    // changes. A new onSettingsEvent alone is not picked up.
    val settingsItems by remember(gpsSettings) {
        derivedStateOf {
            buildGpsSettingsItems(
                settings = gpsSettings,
                heightUnit = heightUnit,
                onSettingsEvent = onSettingsEvent,
                onWelvavexMobileManagerToggleClicked = { showTMMInstallationDialog.value = true },
                onAntennaHeightClicked = { showAntennaHeightDialog.value = true }
            )
        }
    }

    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // A new item list disposes and recreates SettingsSubView, so any state it remembers
        // internally starts fresh.
        key(settingsItems) {
            SettingsSubView(
                uiState,
                null,
                sectionTitle,
                settingsItems,
                onSettingsEvent,
                windowSize
            )
        }

        if (showAntennaHeightDialog.value) {
            val heightDefaultValue = gpsSettings.antennaHeight.toString()
            // Gives the dialog the same lambda across recompositions until onSettingsEvent
            // changes.
            val onAntennaHeightDialogEvent = remember(onSettingsEvent) {
                { event: SettingsEvent -> handleAntennaHeightEvent(onSettingsEvent, event) }
            }

            SettingsAntennaHeightDialog(
                showAntennaHeightDialog = showAntennaHeightDialog,
                defaultValue = heightDefaultValue,
                onSettingsEvent = onAntennaHeightDialogEvent
            )
        }

        if (showTMMInstallationDialog.value) {
            // Keyed on gpsSettings so that switching the toggle off copies the latest settings,
            // not an earlier snapshot.
            val onTMMInstallationDialogYesClicked = remember(gpsSettings, onSettingsEvent) {
                {
                    // Disable the Welvavex Mobile Manager toggle
                    val newSettings = gpsSettings.copy(isWelvavexMobileManagerEnabled = false)
                    onSettingsEvent(SettingsEvent.UpdateGpsSettingsEvent(newSettings))
                    onSettingsEvent(SettingsEvent.ToggleWelvavexMobileManagerEvent(false))
                }
            }

            TMMInstallationConfirmationDialog(
                showTMMInstallationDialog = showTMMInstallationDialog,
                navigatedToAppStore = navigatedToAppStore,
                onTMMInstallationDialogYesClicked = onTMMInstallationDialogYesClicked
            )
        }
    }
}
