/*
 * Renders the sync section of settings from SettingsUiState, rebuilding the item list on every
 * recomposition. Switch items send SettingsEvent values through onSettingsEvent, while accordion
 * items only set a local flag that opens the matching selection sheet. Each sheet receives the
 * current value and the flag's State object, so the sheet itself can reset it. The backend type
 * decides which item set appears.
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
import com.welvavex.kmp.compose.data.model.SettingsSubItemWithModusAccordian
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Sync settings screen: the settings list plus the bottom sheet for whichever
// interval is currently being edited.
@Composable
fun SyncSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // rememberSaveable keeps each open-sheet flag across configuration changes. Each flag is set
    // to true only by its own accordion callback.
    val showDownloadIntervalSheet = rememberSaveable { mutableStateOf(false) }
    val showMaxUploadFrequencySheet = rememberSaveable { mutableStateOf(false) }
    val showRegularSyncIntervalSheet = rememberSaveable { mutableStateOf(false) }

    val title = stringResource(SharedRes.strings.settings_sync_title)
    // Read once per composition to choose which items exist. The click lambdas read uiState.value
    // again when tapped, so a toggle always negates the latest value: if it is true at tap time,
    // EnableAutoSyncEvent(false) is sent.
    val autoSyncEnabled = uiState.value.syncSettings.autoSyncEnabled
    val items: List<SettingsSubItem> = buildList {
        // A UNITY_CONSTRUCT backend gets only the regular-interval item (id 5). Every other
        // backend gets the auto-sync switch, plus ids 2 to 4 when auto-sync is on. That gives 1 or
        // 4 items.
        if (uiState.value.backendType != BackendType.UNITY_CONSTRUCT) {
            add(
                SettingsSwitchSubItem(
                    id = 1,
                    title = stringResource(SharedRes.strings.settings_sync_enable_auto_sync),
                    description = stringResource(SharedRes.strings.settings_sync_enable_auto_sync_description),
                    onClicked = {
                        val newValue = !uiState.value.syncSettings.autoSyncEnabled
                        onSettingsEvent.invoke(SettingsEvent.EnableAutoSyncEvent(newValue))
                    },
                    isChecked = uiState.value.syncSettings.autoSyncEnabled
                )
            )
            // The dependent items are added only while auto-sync is on. Because of this, the
            // isDeviceConfigSubItem and isEnabled values passed inside this block are always true.
            if (autoSyncEnabled) {
                add(
                    SettingsSwitchSubItem(
                        id = 2,
                        title = stringResource(SharedRes.strings.settings_sync_auto_sync_on_wifi_only),
                        isDeviceConfigSubItem = autoSyncEnabled,
                        onClicked = {
                            val newValue = !uiState.value.syncSettings.autoSyncOnWiFiOnly
                            onSettingsEvent.invoke(SettingsEvent.EnableAutoSyncOnWiFiOnlyEvent(newValue))
                        },
                        isChecked = uiState.value.syncSettings.autoSyncOnWiFiOnly,
                    )
                )
                // The summary shows the stored downloadInterval value as-is. Tapping the item only
                // opens the sheet; the value itself changes through events sent from that sheet.
                add(
                    SettingsSubItemWithModusAccordian(
                        id = 3,
                        title = stringResource(SharedRes.strings.settings_sync_download_interval),
                        summary = uiState.value.syncSettings.downloadInterval,
                        isEnabled = uiState.value.syncSettings.autoSyncEnabled,
                        onAccordianChange = { showDownloadIntervalSheet.value = true }
                    )
                )
                add(
                    SettingsSubItemWithModusAccordian(
                        id = 4,
                        title = stringResource(SharedRes.strings.settings_sync_max_upload_frequency),
                        summary = uiState.value.syncSettings.maxUploadFrequency,
                        isEnabled = uiState.value.syncSettings.autoSyncEnabled,
                        onAccordianChange = { showMaxUploadFrequencySheet.value = true }
                    )
                )
            }
        } else {
            // isEnabled is fixed to true because no auto-sync switch governs this item for this
            // backend.
            add(
                SettingsSubItemWithModusAccordian(
                    id = 5,
                    title = stringResource(SharedRes.strings.settings_sync_regular_sync_interval),
                    summary = uiState.value.syncSettings.regularSyncInterval,
                    isEnabled = true,
                    onAccordianChange = { showRegularSyncIntervalSheet.value = true }
                )
            )
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Placed first in the Box, so any sheet composed after it is drawn on top of the list.
        SettingsSubView(
            uiState,
            null,
            title = title,
            items = items,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize,
        )
        // The else-if chain composes at most one sheet. If several flags were true together,
        // download takes precedence over upload frequency, which takes precedence over the regular
        // interval.
        if (showDownloadIntervalSheet.value) {
            DownloadIntervalSelectionSheet(
                downloadInterval = uiState.value.syncSettings.downloadInterval,
                onSettingsEvent = onSettingsEvent,
                showSheet = showDownloadIntervalSheet
            )
        } else if (showMaxUploadFrequencySheet.value) {
            MaxUploadFrequencySheet(
                maxUploadFrequency = uiState.value.syncSettings.maxUploadFrequency,
                onSettingsEvent = onSettingsEvent,
                showSheet = showMaxUploadFrequencySheet
            )
        } else if (showRegularSyncIntervalSheet.value) {
            RegularSyncIntervalSheet(
                regularSyncInterval = uiState.value.syncSettings.regularSyncInterval,
                onSettingsEvent = onSettingsEvent,
                showSheet = showRegularSyncIntervalSheet
            )
        }
    }
}
