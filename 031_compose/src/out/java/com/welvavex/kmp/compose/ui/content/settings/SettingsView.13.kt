/*
 * Builds the sync settings screen as a list of rows whose contents depend on the backend type, the
 * login state and whether auto sync is on. Each row's click either sends a SettingsEvent through
 * onSettingsEvent or raises one of three local flags. SettingsSubView draws the rows, and a raised
 * flag stacks the matching selection sheet on top of them. Each sheet gets the current value, the
 * event callback and its own flag holder.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import com.welvavex.data.BackendType
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItemWithModusAccordian
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Sync settings list plus the bottom sheets used to pick intervals and frequencies.
@Composable
fun SyncSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // rememberSaveable keeps these flags across recreation, so an open sheet stays open; only the
    // row clicks below set them to true.
    val showDownloadIntervalSheet = rememberSaveable { mutableStateOf(false) }
    val showMaxUploadFrequencySheet = rememberSaveable { mutableStateOf(false) }
    val showRegularSyncIntervalSheet = rememberSaveable { mutableStateOf(false) }
    val title = stringResource(SharedRes.strings.settings_sync_title)
    // Read once per composition and used to decide whether rows 2 to 4 are added.
    val autoSyncEnabled = uiState.value.syncSettings.autoSyncEnabled

    val items = buildList {
        // A UNITY_CONSTRUCT backend gets only the regular sync interval row (id 5). Other backends
        // get the auto sync rows; for example, a logged-out user with auto sync off sees only row
        // 1.
        if (uiState.value.backendType != BackendType.UNITY_CONSTRUCT) {
            // The configuration sync button is added only for a logged-in user.
            if (uiState.value.isUserLoggedIn) {
                add(
                    SettingsButtonSubItem(
                        id = 0,
                        title = stringResource(SharedRes.strings.settings_sync_configuration_sync),
                        description = stringResource(SharedRes.strings.settings_sync_configuration_sync_description),
                        onClick = {
                            onSettingsEvent(SettingsEvent.TriggerMaintainConfigSyncEvent())
                        },
                        buttonText = "Sync"
                    )
                )
            }
            // The onClick reads uiState.value when clicked rather than the value captured at
            // composition, so a checked switch sends EnableAutoSyncEvent(false).
            add(
                SettingsSwitchSubItem(
                    id = 1,
                    title = stringResource(SharedRes.strings.settings_sync_enable_auto_sync),
                    description = stringResource(SharedRes.strings.settings_sync_enable_auto_sync_description),
                    onClick = {
                        val newValue = !uiState.value.syncSettings.autoSyncEnabled
                        onSettingsEvent(SettingsEvent.EnableAutoSyncEvent(newValue))
                    },
                    isChecked = uiState.value.syncSettings.autoSyncEnabled
                )
            )
            // Rows 2 to 4 are added only inside this branch, so the enabled value they pass is
            // always true here.
            if (autoSyncEnabled) {
                add(
                    SettingsSwitchSubItem(
                        id = 2,
                        title = stringResource(SharedRes.strings.settings_sync_auto_sync_on_wifi_only),
                        enabled = autoSyncEnabled,
                        onClick = {
                            val newValue = !uiState.value.syncSettings.autoSyncOnWiFiOnly
                            onSettingsEvent(SettingsEvent.EnableAutoSyncOnWiFiOnlyEvent(newValue))
                        },
                        isChecked = uiState.value.syncSettings.autoSyncOnWiFiOnly
                    )
                )
                add(
                    SettingsSubItemWithModusAccordian(
                        3,
                        stringResource(SharedRes.strings.settings_sync_download_interval),
                        uiState.value.syncSettings.downloadInterval,
                        uiState.value.syncSettings.autoSyncEnabled
                    ) {
                        // Opening a sheet is purely local state; no event is sent until a choice
                        // is made inside the sheet.
                        showDownloadIntervalSheet.value = true
                    }
                )
                add(
                    SettingsSubItemWithModusAccordian(
                        4,
                        stringResource(SharedRes.strings.settings_sync_max_upload_frequency),
                        uiState.value.syncSettings.maxUploadFrequency,
                        uiState.value.syncSettings.autoSyncEnabled
                    ) {
                        showMaxUploadFrequencySheet.value = true
                    }
                )
            }
        } else {
            // This row passes true as its enabled value, independent of the auto sync flag.
            add(
                SettingsSubItemWithModusAccordian(
                    5,
                    stringResource(SharedRes.strings.settings_sync_regular_sync_interval),
                    uiState.value.syncSettings.regularSyncInterval,
                    true
                ) {
                    showRegularSyncIntervalSheet.value = true
                }
            )
        }
    }

    // Box layers whichever sheet is shown over the full-size list.
    Box(modifier = Modifier.fillMaxSize()) {
        SettingsSubView(uiState, null, title, items, onSettingsEvent, windowSize)
        // The else-if chain shows at most one sheet. If several flags are true, download interval
        // wins, then max upload frequency, then regular sync interval; the others stay true but
        // are not shown while an earlier one is.
        if (showDownloadIntervalSheet.value) {
            // The sheet receives showDownloadIntervalSheet itself, so it can read or change the
            // flag that keeps it shown.
            DownloadIntervalSelectionSheet(
                uiState.value.syncSettings.downloadInterval,
                onSettingsEvent,
                showDownloadIntervalSheet
            )
        } else if (showMaxUploadFrequencySheet.value) {
            MaxUploadFrequencySheet(
                uiState.value.syncSettings.maxUploadFrequency,
                onSettingsEvent,
                showMaxUploadFrequencySheet
            )
        } else if (showRegularSyncIntervalSheet.value) {
            RegularSyncIntervalSheet(
                uiState.value.syncSettings.regularSyncInterval,
                onSettingsEvent,
                showRegularSyncIntervalSheet
            )
        }
    }
}
