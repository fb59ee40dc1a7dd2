package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.data.BackendType
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItemWithModusAccordian
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun SyncSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // rememberSaveable keeps each sheet's open flag across configuration changes, so an open sheet
    // reappears after, for example, a rotation.
    val showDownloadIntervalSheet = rememberSaveable { mutableStateOf(false) }
    val showMaxUploadFrequencySheet = rememberSaveable { mutableStateOf(false) }
    val showRegularSyncIntervalSheet = rememberSaveable { mutableStateOf(false) }
    val title = stringResource(SharedRes.strings.settings_sync_title)
    val autoSyncEnabled = uiState.value.syncSettings.autoSyncEnabled

    // The list is rebuilt on every recomposition. Ids stay fixed per item (0 to 5) whichever items
    // are shown, so an id never shifts to a different setting.
    val syncSettingsMap: List<SettingsSubItem> = buildList {
        // The UNITY_CONSTRUCT backend shows only the regular sync interval. Other backends show
        // configuration sync (logged-in users only), the auto-sync switch and, while auto sync is
        // on, three more auto-sync options.
        if (uiState.value.backendType != BackendType.UNITY_CONSTRUCT) {
            if (uiState.value.isUserLoggedIn) {
                add(
                    SettingsButtonSubItem(
                        id = 0,
                        title = stringResource(SharedRes.strings.settings_sync_configuration_sync),
                        description = stringResource(SharedRes.strings.settings_sync_configuration_sync_description),
                        buttonOnClick = {
                            onSettingsEvent(SettingsEvent.TriggerMaintainConfigSyncEvent())
                        },
                        buttonText = "Sync"
                    )
                )
            }
            // The toggle reads uiState at click time rather than using the captured
            // autoSyncEnabled, so it flips the latest value even if this list is stale.
            add(
                SettingsSwitchSubItem(
                    id = 1,
                    title = stringResource(SharedRes.strings.settings_sync_enable_auto_sync),
                    description = stringResource(SharedRes.strings.settings_sync_enable_auto_sync_description),
                    action = {
                        val newValue = !uiState.value.syncSettings.autoSyncEnabled
                        onSettingsEvent(SettingsEvent.EnableAutoSyncEvent(newValue))
                    },
                    isChecked = uiState.value.syncSettings.autoSyncEnabled
                )
            )


            // Items 2 to 4 exist only while auto sync is on, so turning it off removes them from
            // the list rather than greying them out.
            if (autoSyncEnabled) {
                add(
                    SettingsSwitchSubItem(
                        id = 2,
                        title = stringResource(SharedRes.strings.settings_sync_auto_sync_on_wifi_only),
                        isEnabled = autoSyncEnabled,
                        action = {
                            val newValue = !uiState.value.syncSettings.autoSyncOnWiFiOnly
                            onSettingsEvent(SettingsEvent.EnableAutoSyncOnWiFiOnlyEvent(newValue))

                        },
                        isChecked = uiState.value.syncSettings.autoSyncOnWiFiOnly
                    )
                )

                add(
                    SettingsSubItemWithModusAccordian(
                        id = 3,
                        title = stringResource(SharedRes.strings.settings_sync_download_interval),
                        description = uiState.value.syncSettings.downloadInterval,
                        isEnabled = uiState.value.syncSettings.autoSyncEnabled,
                        action = {
                            showDownloadIntervalSheet.value = true
                        }
                    )
                )

                add(
                    SettingsSubItemWithModusAccordian(
                        id = 4,
                        title = stringResource(SharedRes.strings.settings_sync_max_upload_frequency),
                        description = uiState.value.syncSettings.maxUploadFrequency,
                        isEnabled = uiState.value.syncSettings.autoSyncEnabled,
                        action = {
                            showMaxUploadFrequencySheet.value = true
                        }
                    )
                )
            }
        } else {
                add(
                    SettingsSubItemWithModusAccordian(
                        id = 5,
                        title = stringResource(SharedRes.strings.settings_sync_regular_sync_interval),
                        description = uiState.value.syncSettings.regularSyncInterval,
                        isEnabled = true,
                        action = {
                            showRegularSyncIntervalSheet.value = true
                        }
                    )
                )
            }
        }

    // Box stacks its children in order, so a sheet declared after SettingsSubView is drawn over
    // it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        SettingsSubView(
            uiState,
            null,
            topBarTitle = title,
            items = syncSettingsMap,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )

        // At most one sheet is shown. If several flags are set, the download interval sheet wins,
        // then max upload frequency. Each sheet is handed its own flag so it can change it to
        // close itself.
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
